package com.melravo.sdk.bidding.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The bidding threads: GENERAL runs auctions and notifications, SCHEDULED the HTTP requests they
 * wait on. Separate pools, so a GENERAL task never waits on work queued behind itself.
 */
public class MultiAsyncTaskExecutor {

    /**
     * Unbounded: a new thread whenever none is idle; idle threads are reclaimed after 60 seconds.
     */
    public static final ExecutorService GENERAL_EXECUTOR = Executors.newCachedThreadPool(threads("biddingGeneral"));

    /**
     * Two core threads, shared by all scheduled HTTP work.
     */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(2, threads("biddingScheduled"));

    private static ThreadFactory threads(final String name) {
        // One counter per factory, so names run "biddingGeneral-1", "biddingGeneral-2" and so on.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads never keep the process from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
