// Stand-in for the Ogury 5.x SDK's interstitial callbacks.
package com.ogury.ed;

public interface OguryInterstitialAdListener extends OguryAdListener {
}
