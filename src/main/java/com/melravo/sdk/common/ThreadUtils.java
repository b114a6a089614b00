package com.melravo.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main thread and one shared background pool.
 */
public class ThreadUtils {
    /**
     * A cached pool adds a thread whenever no idle one is free. Daemon threads never keep the
     * process alive.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "pamBackground");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        // Always queues, even on the main thread. Use runOnUiThread to run at once there.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void execute(Runnable runnable) {
        background.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                Logger.error("background task failed", t);
            }
        });
    }

    /**
     * Sleeps; an interrupt ends the sleep early and keeps the thread's interrupt flag.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
