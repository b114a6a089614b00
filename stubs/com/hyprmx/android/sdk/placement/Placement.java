// Stand-in for a HyprMX placement: loadAd fills (unless a test lists it in HyprMX.noFill), showAd
// plays the ad once (started, the reward on rewarded placements, closed) or reports a display
// error when the placement is in HyprMX.failShow.
package com.hyprmx.android.sdk.placement;

import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;

public class Placement {
    private final String name;
    private RewardedPlacementListener listener;
    private volatile boolean available;

    public Placement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Placement setPlacementListener(RewardedPlacementListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd() {
        available = !HyprMX.noFill.contains(name);
        if (available) {
            listener.onAdAvailable(this);
        } else {
            listener.onAdNotAvailable(this);
        }
    }

    public boolean isAdAvailable() {
        return available;
    }

    public void showAd() {
        boolean wasAvailable = available;
        available = false;
        if (!wasAvailable || HyprMX.failShow.contains(name)) {
            listener.onAdDisplayError(this, wasAvailable ? HyprMXErrors.DISPLAY_ERROR : HyprMXErrors.NO_AD_AVAILABLE);
            return;
        }
        // Start, reward and close all fire at once here; the SDK spaces them over playback.
        listener.onAdStarted(this);
        if (HyprMX.rewardedPlacements.contains(name)) {
            listener.onAdRewarded(this, "coins", 1);
        }
        listener.onAdClosed(this, true);
    }
}
