// Stand-in for Ogury's (6.x) interstitial ad activity: a plain screen whose subclasses handle ad events.
package com.ogury.ad.interstitial.ui;

import android.app.Activity;

import com.ogury.ad.internal.b;

public abstract class InterstitialActivity extends Activity {
    public abstract void handleAdEvent(b adEvent);
}
