// Stand-in for Fyber Marketplace's (DT Exchange's) entry point: starts once and keeps the user id
// and consent; also holds the spots a test makes go unfilled, fail to show, or reward.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InneractiveAdManager {
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public static final Set<String> failShow = ConcurrentHashMap.newKeySet();
    public static final Set<String> rewardedSpots = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;
    static String userId;
    static Boolean gdprConsent;
    static String usPrivacy;

    /** How long the start takes (a test's own call can slow it down). */
    public static volatile long startMillis;

    /** Like the SDK, starts on a thread of its own and reports when done. */
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        new Thread(() -> {
            try {
                Thread.sleep(startMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            initialized = appId != null && !appId.isEmpty();
            listener.onFyberMarketplaceInitialized(initialized
                    ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
                    : OnFyberMarketplaceInitializedListener.FyberInitStatus.FAILED);
        }).start();
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacy = value;
    }

    public static String getVersion() {
        return "8.2.0";
    }
}
