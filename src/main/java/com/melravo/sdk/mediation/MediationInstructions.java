/*
 * Carries a mediation configuration: settings, rewarded and interstitial waterfalls, auction
 * instructions, URLs, segments, a reward-callback flag and placements. Identity comes only from
 * the hashCode field, which is set with setHashCode and defaults to 0. equals and hashCode both
 * use just that value, so two instances with the same value compare equal whatever else they hold.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class MediationInstructions implements Proguard.Keep {

    private String miVersion;
    private AppMediationSettings mediationSettings;

    private WaterfallInstructions rewarded;
    private WaterfallInstructions interstitial;
    private AuctionInstructions auction;

    private String auctionUrl;

    private RewardsInstructions rewards;

    private String eventsUrl;

    private List<String> crossSegments;
    private List<String> externalMediationSegments;

    private boolean isRewardServerCallbackEnabled;

    /**
     * Marked transient, so serializers that honor the modifier leave it out; it gets a value only
     * through setHashCode.
     */
    private transient int hashCode;

    /**
     * Starts as an empty list, so getPlacements is non-null for instances built by either
     * constructor.
     */
    private List<MIPlacement> placements = new ArrayList<>();

    public MediationInstructions() {
    }

    public MediationInstructions(AppMediationSettings mediationSettings, WaterfallInstructions rewarded, WaterfallInstructions interstitial) {
        this.mediationSettings = mediationSettings;
        this.rewarded = rewarded;
        this.interstitial = interstitial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass never equals a
        // MediationInstructions.
        if (o == null || MediationInstructions.class != o.getClass()) {
            return false;
        }
        final MediationInstructions other = (MediationInstructions) o;
        // Only the stored hash values are compared; no other field takes part.
        return this.hashCode == other.hashCode;
    }

    public AuctionInstructions getAuctionInstructions() {
        return auction;
    }

    public String getAuctionUrl() {
        return auctionUrl;
    }

    public List<String> getCrossSegments() {
        return crossSegments;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public List<String> getExternalMediationSegments() {
        return externalMediationSegments;
    }

    public int getHashCode() {
        return hashCode;
    }

    public WaterfallInstructions getInterstitial() {
        return interstitial;
    }

    public AppMediationSettings getMediationSettings() {
        return mediationSettings;
    }

    public String getMiVersion() {
        return miVersion;
    }

    public List<MIPlacement> getPlacements() {
        return placements;
    }

    public WaterfallInstructions getRewarded() {
        return rewarded;
    }

    public RewardsInstructions getRewards() {
        return rewards;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    public boolean isRewardServerCallbackEnabled() {
        return isRewardServerCallbackEnabled;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }
}
