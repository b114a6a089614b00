// Stand-in for the HyprMX SDK's placement callbacks.
package com.hyprmx.android.sdk.placement;

import com.hyprmx.android.sdk.core.HyprMXErrors;

public interface RewardedPlacementListener {
    void onAdStarted(Placement placement);

    void onAdClosed(Placement placement, boolean finished);

    void onAdDisplayError(Placement placement, HyprMXErrors error);

    void onAdAvailable(Placement placement);

    void onAdNotAvailable(Placement placement);

    void onAdExpired(Placement placement);

    void onAdRewarded(Placement placement, String rewardName, int rewardValue);
}
