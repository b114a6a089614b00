// Stand-in for Google Mobile Ads' AdMobAdapter: the key of Admob's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
