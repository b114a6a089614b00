// Stand-in for Fyber Marketplace's full-screen controller: show plays the filled ad once
// (impression, click, the reward on rewarded spots, dismissed), or enters the error state when a
// test lists the spot in InneractiveAdManager.failShow.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController implements InneractiveUnitController {
    InneractiveAdSpot spot;
    String spotId;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private InneractiveFullscreenAdEventsListener eventsListener;

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void show(Activity activity) {
        String shown = spotId;
        spotId = null;
        if (shown == null || InneractiveAdManager.failShow.contains(shown)) {
            eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("ad could not be displayed"));
            return;
        }
        eventsListener.onAdImpression(spot);
        // Every show clicks here; the SDK reports a click only when the user taps.
        eventsListener.onAdClicked(spot);
        if (InneractiveAdManager.rewardedSpots.contains(shown) && rewardedListener != null) {
            rewardedListener.onAdRewarded(spot);
        }
        eventsListener.onAdDismissed(spot);
    }
}
