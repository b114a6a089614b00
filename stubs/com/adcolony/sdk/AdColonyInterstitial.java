// Stand-in for a filled AdColony zone: show plays it through (opened, clicked, the zone's reward
// to the global reward listener, closed) unless a test lists the zone in AdColony.failShow.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean used;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return used;
    }

    public void destroy() {
        used = true;
    }

    /**
     * Every callback runs inside show; the real ad plays first.
     */
    public boolean show() {
        if (used || AdColony.failShow.contains(zoneId)) {
            return false;
        }
        used = true;
        listener.onOpened(this);
        listener.onClicked(this);
        if (AdColony.rewardedZones.contains(zoneId) && AdColony.rewardListener != null) {
            AdColony.rewardListener.onReward(new AdColonyReward(zoneId, "coins", 1));
        }
        listener.onClosed(this);
        return true;
    }
}
