// Stand-in for Unity Ads' ad-unit activity: a plain screen.
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitActivity extends Activity {
}
