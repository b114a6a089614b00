// Stand-in for the AdColony SDK's entry point: configures once, fills zone requests (unless a test
// lists the zone in noFill) and hands out signals for bidding.
package com.adcolony.sdk;

import android.content.Context;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AdColony {
    /** Zones that get no fill, zones whose show fails, and zones set up for rewards: a test's own call fills them. */
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public static final Set<String> failShow = ConcurrentHashMap.newKeySet();
    public static final Set<String> rewardedZones = ConcurrentHashMap.newKeySet();
    static AdColonyRewardListener rewardListener;
    private static String appId;

    public static String getSDKVersion() {
        return "4.8.0";
    }

    public static boolean configure(Context context, AdColonyAppOptions options, String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        AdColony.appId = appId;
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static void collectSignals(AdColonySignalsListener listener) {
        listener.onSuccess(UUID.randomUUID().toString());
    }

    /**
     * The listener is called before this returns; the real SDK reports fill or no fill later.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (appId == null) {
            return false;
        }
        if (noFill.contains(zoneId)) {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        } else {
            listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        }
        return true;
    }
}
