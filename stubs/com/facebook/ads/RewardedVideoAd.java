// Stand-in for Meta Audience Network's rewarded video: shown, it logs its impression, is clicked,
// completes and closes.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(config.listener);
    }

    @Override
    void play() {
        listener.onLoggingImpression(this);
        listener.onAdClicked(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }

    public static class RewardedVideoLoadAdConfig {
        RewardedVideoAdListener listener;
    }

    /** The bid only matters to the network's servers; the stand-in fills either way. */
    public static class RewardedVideoAdLoadConfigBuilder extends RewardedVideoLoadAdConfig {
        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }
}
