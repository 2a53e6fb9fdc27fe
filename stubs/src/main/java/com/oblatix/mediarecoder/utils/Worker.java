// Stand-in for the capture and encode library: starts and stops the threads that pace its output.
package com.oblatix.mediarecoder.utils;

import java.util.concurrent.locks.LockSupport;

public final class Worker {
    private Worker() {
    }

    /** A daemon thread running body, to be started once its owner holds it. */
    public static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        return thread;
    }

    /** Wakes the thread, whose owner has already dropped it, and waits for it to end. */
    public static void stop(Thread thread) {
        if (thread != null && thread != Thread.currentThread()) {
            LockSupport.unpark(thread);
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
