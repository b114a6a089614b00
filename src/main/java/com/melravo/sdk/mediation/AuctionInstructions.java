package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.List;

/**
 * Which sources take part in auctions, per ad type, and how the auction is run.
 */
public class AuctionInstructions implements Proguard.Keep {
    AuctionClientType auctionClientType;
    String auctionConfig;
    List<String> interstitialSources;
    List<String> rewardedSources;

    /**
     * Ids (keys of the ad type's sources) of the auction sources, or null.
     */
    public List<String> getAuctionSources(AdType adType) {
        // Any type other than REWARDED_VIDEO reads the interstitial list.
        return adType == AdType.REWARDED_VIDEO ? rewardedSources : interstitialSources;
    }
}
