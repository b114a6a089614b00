package com.melravo.sdk.providers.adcolony;

import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;

/**
 * AdColony's ad callbacks plus the two that AdColonyInitializer hands on: a failed request and the
 * reward for this listener's zone.
 */
abstract class AdColonyAdListener extends AdColonyInterstitialListener {

    /**
     * Called when AdColony is not configured or refuses the request.
     */
    abstract void onFailed(String error);

    abstract void onReward(AdColonyReward reward);
}
