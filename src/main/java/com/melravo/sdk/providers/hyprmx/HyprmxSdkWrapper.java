/*
 * The AtomicBoolean lets exactly one caller start HyprMX. That caller blocks until the SDK reports
 * success or failure, or until the timeout runs out. Every later caller returns at once, even
 * while the start is still under way.
 */
package com.melravo.sdk.providers.hyprmx;

import android.content.Context;

import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXInitializationListener;
import com.melravo.sdk.common.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts HyprMX once per process; the first caller waits for the start up to the load timeout.
 */
class HyprmxSdkWrapper {
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    static String getSdkVersion() {
        return HyprMX.INSTANCE.getVersion();
    }

    static void initialize(Context context, String distributorId, int loadTimeoutSeconds) {
        // getAndSet makes the check and the claim one step, so two threads cannot both start the
        // SDK, and a failed start is never tried again.
        if (initStarted.getAndSet(true)) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        HyprMX.INSTANCE.initialize(context, distributorId, new HyprMXInitializationListener() {
            @Override
            public void initializationComplete() {
                latch.countDown();
            }

            @Override
            public void initializationFailed() {
                Logger.warn("HyprMX failed to initialize");
                // A failure releases the latch too, so the caller does not wait out the full
                // timeout.
                latch.countDown();
            }
        });
        try {
            // The result of await is not checked, so a timeout returns just like a completed
            // start.
            latch.await(loadTimeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which await cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    static boolean isLoadTimeoutValid(int loadTimeoutSeconds) {
        // Zero and negative values are rejected, since a wait of zero seconds would not wait for
        // the start.
        return loadTimeoutSeconds > 0;
    }
}
