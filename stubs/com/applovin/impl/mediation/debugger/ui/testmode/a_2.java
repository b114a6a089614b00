// Stand-in for AppLovin's (obfuscated) MAX debugger multi-ad test screen base: a plain screen.
package com.applovin.impl.mediation.debugger.ui.testmode;

import android.app.Activity;

public class a_2 extends Activity {
}
