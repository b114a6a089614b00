// Stand-in for AppLovin's full-screen ad activity: a plain screen that the wrapped subclass extends.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
