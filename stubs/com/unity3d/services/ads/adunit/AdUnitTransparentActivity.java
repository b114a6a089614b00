// Stand-in for Unity Ads' transparent ad-unit activity: a plain screen.
package com.unity3d.services.ads.adunit;

public class AdUnitTransparentActivity extends AdUnitActivity {
}
