// Stand-in for what the Ogury 5.x interstitial and opt-in video share: load fills once the SDK is
// started (unless a test lists the ad unit in Ogury.noFill); show plays the ad once (displayed,
// clicked, the reward on opt-in video, closed) or reports an error when the unit is in
// Ogury.failShow.
package com.ogury.ed;

import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;

abstract class OguryFullScreenAd<L extends OguryAdListener> {
    private final String adUnitId;
    L listener;
    private boolean loaded;

    OguryFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    void reward() {
    }

    public void load() {
        if (!Ogury.isStarted()) {
            listener.onAdError(new OguryError(OguryError.NOT_STARTED, "SDK not started"));
        } else if (Ogury.noFill.contains(adUnitId)) {
            listener.onAdError(new OguryError(OguryError.NO_FILL, "no ad to serve"));
        } else {
            loaded = true;
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        boolean wasLoaded = loaded;
        loaded = false;
        if (!wasLoaded) {
            listener.onAdError(new OguryError(OguryError.NOT_LOADED, "no ad loaded"));
        } else if (Ogury.failShow.contains(adUnitId)) {
            listener.onAdError(new OguryError(OguryError.SHOW_FAILED, "ad could not be displayed"));
        } else {
            listener.onAdDisplayed();
            // Clicked fires on every show here; Ogury reports a click only when the user taps.
            listener.onAdClicked();
            reward();
            listener.onAdClosed();
        }
    }
}
