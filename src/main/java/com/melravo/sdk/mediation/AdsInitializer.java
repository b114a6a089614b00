package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.AdvertisingInfo;
import com.melravo.sdk.common.ThreadUtils;

/**
 * Prepares what ads need from the device before the first auction: the advertising id.
 */
class AdsInitializer {
    private final AdUnitsManager manager;
    private final Activity activity;

    AdsInitializer(AdUnitsManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    /**
     * Returns at once; the id is fetched on a background thread.
     */
    void start() {
        // The application context, so the background task does not hold the activity.
        final android.content.Context context = activity.getApplicationContext();
        ThreadUtils.execute(() -> AdvertisingInfo.fetch(context));
    }
}
