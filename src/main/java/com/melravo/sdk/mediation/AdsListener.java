/*
 * Callbacks from mediation to the app, each tagged with placement, ad type, network and request
 * id.
 */
package com.melravo.sdk.mediation;

/**
 * What the mediation reports to the app, per placement.
 */
public interface AdsListener {
    void onClicked(String placementName, AdType adType, String networkName, String requestId);

    void onClosed(String placementName, AdType adType, String networkName, String requestId, boolean rewarded);

    void onFailedToShow(String placementName, AdType adType, String networkName, String requestId, AdError error);

    /**
     * The third argument is named adapterName here, while the other callbacks call it networkName.
     */
    void onImpression(String placementName, AdType adType, String adapterName, String requestId);

    void onOpened(String placementName, AdType adType, String networkName, String requestId);

    void onRewardedVideoCompleted(String placementName, String networkName, String requestId);

    /**
     * Reports a placement becoming AVAILABLE or UNAVAILABLE.
     */
    void onStateChanged(String placementName, AdType adType, AdState state, String requestId);
}
