package com.oblatix.videotalk;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Owns the worker thread that native callbacks are handed to. Each talk, meeting and P2P object
 * makes one and quits it on release.
 */
public class TaskManager {
    private final HandlerThread mThread;

    public TaskManager() {
        mThread = new HandlerThread("videotalk-task");
        mThread.start();
    }

    public Looper getLooper() {
        return mThread.getLooper();
    }

    public void quit() {
        mThread.quitSafely();
    }
}
