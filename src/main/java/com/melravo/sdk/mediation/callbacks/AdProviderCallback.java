/*
 * Stands between a provider and its ad unit's AdListener. Each report is logged, passed on, or
 * both, with the network name attached where the listener takes it. Once destroy() has run,
 * reports are no longer passed on, and the start events are only ever logged.
 */
package com.melravo.sdk.mediation.callbacks;

import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.Reward;

/**
 * What a provider reports, handed on to its ad unit's AdListener until destroy() detaches it;
 * after that, late reports of the SDK go nowhere.
 */
public class AdProviderCallback {
    private final String networkName;
    /**
     * Volatile so destroy() on one thread is seen by the SDK's callback threads.
     */
    private volatile AdListener listener;

    public AdProviderCallback(AdListener listener, String networkName) {
        this.listener = listener;
        this.networkName = networkName;
    }

    public void destroy() {
        listener = null;
    }

    public void onLoadStarted() {
        Logger.debug(networkName + " load started");
    }

    public void onLoaded() {
        // Read once into a local, so a destroy() between the check and the call cannot cause a
        // NullPointerException. Every forwarding method does the same.
        AdListener l = listener;
        if (l != null) l.onLoaded(networkName);
    }

    public void onLoadFailed(String reason) {
        // Without an error this reports UNKNOWN, while a show failure without an error reports
        // SHOW_FAILED.
        onLoadFailed(reason, AdError.UNKNOWN);
    }

    public void onLoadFailed(String reason, AdError error) {
        Logger.debug(networkName + " load failed: " + reason);
        AdListener l = listener;
        if (l != null) l.onFailedToLoad(error);
    }

    public void onShowStarted() {
        Logger.debug(networkName + " show started");
    }

    public void onShowFailed(String reason) {
        onShowFailed(reason, AdError.SHOW_FAILED);
    }

    public void onShowFailed(String reason, AdError error) {
        Logger.debug(networkName + " show failed: " + reason);
        AdListener l = listener;
        if (l != null) l.onFailedToShow(error);
    }

    public void onOpened() {
        AdListener l = listener;
        if (l != null) l.onOpened();
    }

    public void onImpression() {
        AdListener l = listener;
        if (l != null) l.onImpression();
    }

    /**
     * For SDKs that report one "displayed" event: it is both the opening and the impression.
     */
    public void onDisplayed() {
        // The opening comes before the impression, which is the same order as separate reports.
        onOpened();
        onImpression();
    }

    public void onClicked() {
        AdListener l = listener;
        if (l != null) l.onClicked();
    }

    public void onClosed() {
        AdListener l = listener;
        if (l != null) l.onClosed();
    }

    public void onRewardedVideoCompleted() {
        onRewardedVideoCompleted(Reward.EMPTY_REWARD);
    }

    public void onRewardedVideoCompleted(Reward reward) {
        AdListener l = listener;
        if (l != null) l.onRewardedVideoCompleted(reward);
    }

    public void onNoLongerAvailable() {
        AdListener l = listener;
        if (l != null) l.onNoLongerAvailable();
    }
}
