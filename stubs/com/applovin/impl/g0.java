// Stand-in for AppLovin's (obfuscated) MAX debugger Axon events list screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class g0 extends Activity {
}
