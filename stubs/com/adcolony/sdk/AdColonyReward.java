// Stand-in for the reward AdColony grants when a rewarded zone's ad is watched.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;
    private final String name;
    private final int amount;

    AdColonyReward(String zoneId, String name, int amount) {
        this.zoneId = zoneId;
        this.name = name;
        this.amount = amount;
    }

    /**
     * Always true here, unlike AdColony.
     */
    public boolean success() {
        return true;
    }

    public String getRewardName() {
        return name;
    }

    public int getRewardAmount() {
        return amount;
    }

    public String getZoneID() {
        return zoneId;
    }
}
