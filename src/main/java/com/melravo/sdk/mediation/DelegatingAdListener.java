/*
 * Forwards each AdListener callback to an optional delegate and drops the call while no delegate
 * is set. onLoaded is the only callback whose argument is changed: the network name gets the
 * placement name as a prefix, so placement "home" with network "AdMob" arrives as "home::AdMob".
 * The delegate can be swapped at any time with setListenerToDelegateTo.
 */
package com.melravo.sdk.mediation;

public class DelegatingAdListener implements AdListener {

    protected String placementName;
    protected AdListener delegate;

    DelegatingAdListener(AdListener listenerToDelegateTo, String placementName, String adNetworkName) {
        this.delegate = listenerToDelegateTo;
        this.placementName = placementName;
    }

    /**
     * Starts with no delegate, so callbacks are ignored until setListenerToDelegateTo is called.
     */
    public DelegatingAdListener(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public void onClicked() {
        if (delegate != null) delegate.onClicked();
    }

    @Override
    public void onClosed() {
        if (delegate != null) delegate.onClosed();
    }

    @Override
    public void onFailedToLoad(AdError error) {
        if (delegate != null) delegate.onFailedToLoad(error);
    }

    @Override
    public void onFailedToShow(AdError error) {
        if (delegate != null) delegate.onFailedToShow(error);
    }

    @Override
    public void onImpression() {
        if (delegate != null) delegate.onImpression();
    }

    @Override
    public void onLoaded(String adNetworkDisplayName) {
        // The prefix uses the placement name given to the constructor.
        if (delegate != null)
            delegate.onLoaded(placementName + "::" + adNetworkDisplayName);
    }

    @Override
    public void onNoLongerAvailable() {
        if (delegate != null) delegate.onNoLongerAvailable();
    }

    @Override
    public void onOpened() {
        if (delegate != null) delegate.onOpened();
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward) {
        if (delegate != null) delegate.onRewardedVideoCompleted(reward);
    }

    public void setListenerToDelegateTo(AdListener listenerToDelegateTo) {
        this.delegate = listenerToDelegateTo;
    }

    public void setPlacementName(String placementName) {

    }
}
