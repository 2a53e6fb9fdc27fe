/*
 * Runs CallActivity end to end under Robolectric with log output sent to standard output. It then
 * drives the main looper until the activity is finishing or 20 seconds of uptime have passed.
 */
package com.oblatix.example;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: mounts external storage (the call keeps its NPQ log there), grants the
 * permissions, starts CallActivity, runs its main looper until the
 * call has ended and prints what the callbacks received.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void placeCall() {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class).setup();
        long end = SystemClock.uptimeMillis() + 20000;
        // Each round advances the main looper's clock by 100 ms and sleeps 100 ms of real time;
        // the loop ends either way, and the assertion below tells the two outcomes apart.
        while (!controller.get().isFinishing() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling continues until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("the call ended", controller.get().isFinishing());
        // Drives the activity to destroy, so onDestroy releases both calls.
        controller.pause().stop().destroy();
    }
}
