// Stand-in for Google Mobile Ads' RewardedAd: loads (fills unless MobileAds.noFill holds the unit), shows once and rewards.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (MobileAds.fills(adUnitId)) {
            loadCallback.onAdLoaded(new RewardedAd(adUnitId));
        } else {
            loadCallback.onAdFailedToLoad(MobileAds.noFillError());
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(MobileAds.alreadyShownError());
            return;
        }
        shown = true;
        MobileAds.deliverShow(callback, () -> rewardListener.onUserEarnedReward(new RewardItem("reward", 1)));
    }
}
