// Stand-in for the capture and encode library: its logger, printing to android.util.Log and handing every line to a callback.
package com.oblatix.mediarecoder.utils;

import android.util.Log;

public class LogUtil {

    public interface LogCallback {
        void onRcvLog(String log);
    }

    private static volatile boolean sPrintEnable = false;
    private static volatile LogCallback sCallback;

    public static void setLogPrintEnable(boolean enable) {
        sPrintEnable = enable;
    }

    /** Every line goes to the callback, whether printing is enabled or not. */
    public static void setLogCallback(LogCallback callback) {
        sCallback = callback;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, "E", tag, msg);
    }

    private static void log(int priority, String level, String tag, String msg) {
        msg = String.valueOf(msg);
        if (sPrintEnable) {
            Log.println(priority, tag, msg);
        }
        LogCallback callback = sCallback;
        if (callback != null) {
            callback.onRcvLog(level + "/" + tag + ": " + msg);
        }
    }
}
