// Stand-in for the Ogury 5.x SDK's interstitial ad.
package com.ogury.ed;

import android.content.Context;

public class OguryInterstitialAd extends OguryFullScreenAd<OguryInterstitialAdListener> {

    public OguryInterstitialAd(Context context, String adUnitId) {
        super(adUnitId);
    }
}
