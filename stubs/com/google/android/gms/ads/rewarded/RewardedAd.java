// Stand-in for Google Mobile Ads' RewardedAd: loads (fills unless MobileAds.noFill holds the unit), shows once and rewards.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Load answers at once and ignores the request; every reward is fixed, not the unit's configured
 * one.
 */
public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        MobileAds.load(adUnitId, RewardedAd::new, loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        MobileAds.deliverShow(this, callback, () -> rewardListener.onUserEarnedReward(new RewardItem("reward", 1)));
    }
}
