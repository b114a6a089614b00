// Stand-in for Fyber Marketplace's reward callback.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
