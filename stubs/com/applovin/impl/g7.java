// Stand-in for AppLovin's (obfuscated) MAX debugger live-network test screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class g7 extends Activity {
}
