// Stand-in for the HyprMX SDK's entry point: starts for a distributor id and hands out placements;
// also holds the placements a test makes go unfilled, fail to show, or reward.
package com.hyprmx.android.sdk.core;

import android.content.Context;

import com.hyprmx.android.sdk.placement.Placement;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HyprMX {
    public static final HyprMX INSTANCE = new HyprMX();
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public static final Set<String> failShow = ConcurrentHashMap.newKeySet();
    public static final Set<String> rewardedPlacements = ConcurrentHashMap.newKeySet();
    private volatile HyprMXState state = HyprMXState.NOT_INITIALIZED;

    public void initialize(Context context, String distributorId, HyprMXInitializationListener listener) {
        state = distributorId == null || distributorId.isEmpty()
                ? HyprMXState.INITIALIZATION_FAILED : HyprMXState.INITIALIZATION_COMPLETE;
        if (state == HyprMXState.INITIALIZATION_COMPLETE) {
            listener.initializationComplete();
        } else {
            listener.initializationFailed();
        }
    }

    public HyprMXState getInitializationState() {
        return state;
    }

    public Placement getPlacement(String name) {
        return new Placement(name);
    }

    public String getVersion() {
        // Fixed here; the SDK reports its own version.
        return "6.2.0";
    }
}
