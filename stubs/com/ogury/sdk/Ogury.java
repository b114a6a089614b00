// Stand-in for the Ogury 5.x SDK's entry point: starts for an asset key; also holds the ad units a
// test makes go unfilled or fail to show.
package com.ogury.sdk;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Ogury {
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public static final Set<String> failShow = ConcurrentHashMap.newKeySet();
    private static volatile String assetKey;

    public static void start(OguryConfiguration configuration) {
        assetKey = configuration.assetKey;
    }

    public static boolean isStarted() {
        return assetKey != null && !assetKey.isEmpty();
    }

    public static String getSdkVersion() {
        // Fixed here; Ogury reports the linked SDK's version.
        return "5.6.0";
    }
}
