// Stand-in for what Meta Audience Network's interstitial and rewarded video share: load fills
// (unless a test lists the placement in AudienceNetworkAds.noFill), show plays the ad once (or
// reports an error if the placement is in AudienceNetworkAds.failShow).
package com.facebook.ads;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    void load(L listener) {
        this.listener = listener;
        loaded = !AudienceNetworkAds.noFill.contains(placementId);
        if (loaded) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError(1001, "No Fill"));
        }
    }

    abstract void play();

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Never true here; the SDK reports true once a loaded ad has expired.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (AudienceNetworkAds.failShow.contains(placementId)) {
            listener.onError(this, new AdError(2001, "Internal Error: show failed"));
            return false;
        }
        play();
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
