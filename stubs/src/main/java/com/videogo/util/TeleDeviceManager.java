// Stand-in for the platform SDK: CPU and memory use, read from /proc.
package com.videogo.util;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TeleDeviceManager {
    private static final String TAG = "TeleDeviceManager";

    public static class CPUUsage {
        /** Idle share of the machine's CPU time, percent. */
        public int idlePercent;
        /** This process's share of the machine's CPU time, percent. */
        public int processUsedPercent;
    }

    /** Samples /proc/stat and /proc/self/stat 200 ms apart. */
    public static CPUUsage getCPU() {
        CPUUsage usage = new CPUUsage();
        try {
            long[] a = sample();
            Thread.sleep(200);
            long[] b = sample();
            long total = b[0] - a[0];
            if (total > 0) {
                usage.idlePercent = (int) ((b[1] - a[1]) * 100 / total);
                usage.processUsedPercent = (int) ((b[2] - a[2]) * 100 / total);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.w(TAG, "cpu: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return usage;
    }

    /** Memory available to new processes, MB (MemAvailable of /proc/meminfo). */
    public static long getIdleMemory(Context context) {
        return procKb("/proc/meminfo", "MemAvailable:") / 1024;
    }

    /** This process's resident memory, MB (VmRSS of /proc/self/status). */
    public static long getTempMemory() {
        return procKb("/proc/self/status", "VmRSS:") / 1024;
    }

    /** {all CPU ticks, idle ticks, this process's ticks}. */
    private static long[] sample() throws IOException {
        String[] cpu = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
        long total = 0;
        // user nice system idle iowait irq softirq steal; guest time is already in user and nice.
        for (int i = 1; i < cpu.length && i <= 8; i++) {
            total += Long.parseLong(cpu[i]);
        }
        long idle = Long.parseLong(cpu[4]) + Long.parseLong(cpu[5]);
        String self = new String(Files.readAllBytes(Paths.get("/proc/self/stat")));
        String[] f = self.substring(self.lastIndexOf(')') + 2).split(" ");
        // After the command name: state is field 3, utime 14 and stime 15.
        long proc = Long.parseLong(f[11]) + Long.parseLong(f[12]);
        return new long[] {total, idle, proc};
    }

    private static long procKb(String file, String key) {
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.w(TAG, file + ": " + e);
        }
        return 0;
    }
}
