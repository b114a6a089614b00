// Stand-in for Google Mobile Ads' MobileAds: init, version, and the stand-in's own fill control.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class MobileAds {
    /** Stand-in control: ad unit ids that get no fill (a test's own call). */
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    /** Stand-in control: a shown ad is also clicked. */
    public static volatile boolean clickOnShow;
    private static final Set<Object> shown = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    /**
     * Does nothing here, unlike the SDK, which starts its mediation adapters.
     */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(22, 0, 0);
    }

    /** Stand-in internals: a load fills unless the unit is in noFill. */
    public static <T> void load(String adUnitId, Supplier<T> ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        if (noFill.contains(adUnitId)) {
            onFailed.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        } else {
            onLoaded.accept(ad.get());
        }
    }

    /** Stand-in internals: an ad's first show delivers shown, impression, (click), (reward), dismissed. */
    public static void deliverShow(Object ad, FullScreenContentCallback callback, Runnable reward) {
        if (callback == null) {
            callback = new FullScreenContentCallback() {
            };
        }
        if (!shown.add(ad)) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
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
}
