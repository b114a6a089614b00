// Stand-in for Google Mobile Ads' MobileAds: init, version, and the stand-in's own fill control.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MobileAds {
    /** Stand-in control: ad unit ids that get no fill (a test's own call). */
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    /** Stand-in control: a shown ad is also clicked. */
    public static volatile boolean clickOnShow;
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(22, 0, 0);
    }

    /** Stand-in internals. */
    public static boolean fills(String adUnitId) {
        return !noFill.contains(adUnitId);
    }

    /** Delivers a loaded ad's show: shown, impression, (click), (reward), dismissed. */
    public static void deliverShow(FullScreenContentCallback callback, Runnable reward) {
        if (callback == null) {
            callback = new FullScreenContentCallback() {
            };
        }
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        if (clickOnShow) {
            callback.onAdClicked();
        }
        if (reward != null) {
            reward.run();
        }
        callback.onAdDismissedFullScreenContent();
    }

    public static LoadAdError noFillError() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }

    public static AdError alreadyShownError() {
        return new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads");
    }
}
