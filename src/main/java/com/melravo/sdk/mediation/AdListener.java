package com.melravo.sdk.mediation;

/**
 * What one ad unit's provider reports to the mediation.
 */
public interface AdListener {
    void onClicked();

    void onClosed();

    void onImpression();

    void onOpened();

    void onNoLongerAvailable();

    void onFailedToLoad(AdError error);

    void onFailedToShow(AdError error);

    /**
     * networkName names the network that loaded the ad.
     */
    void onLoaded(String networkName);

    void onRewardedVideoCompleted(Reward reward);
}
