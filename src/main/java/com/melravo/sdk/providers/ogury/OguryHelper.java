/*
 * Starts the Ogury SDK at most once per process and turns an OguryError's code into the mediation
 * layer's AdError. Both methods are static, and the started flag is the only state they share.
 */
package com.melravo.sdk.providers.ogury;

import android.content.Context;

import com.melravo.sdk.mediation.AdError;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts Ogury once per process and maps its error codes to mediation errors.
 */
class OguryHelper {
    /**
     * Process-wide and never cleared, so a later initialize call with another asset key is
     * ignored.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);

    static void initialize(Context context, String assetKey) {
        // getAndSet reads the old value and sets true in one atomic step, so if two threads call
        // at once only the one that saw false starts the SDK.
        if (!started.getAndSet(true)) {
            Ogury.start(new OguryConfiguration.Builder(context, assetKey).build());
        }
    }

    static AdError toAdError(OguryError error) {
        // Any code not matched below becomes UNKNOWN.
        switch (error.getErrorCode()) {
            case OguryError.NO_FILL:
                return AdError.NO_FILL;
            case OguryError.NOT_STARTED:
                return AdError.NOT_CONFIGURED;
            case OguryError.NOT_LOADED:
                return AdError.INVALID_REQUEST;
            case OguryError.SHOW_FAILED:
                return AdError.SHOW_FAILED;
            // An expired ad is reported as TIMEOUT.
            case OguryError.AD_EXPIRED:
                return AdError.TIMEOUT;
            default:
                return AdError.UNKNOWN;
        }
    }
}
