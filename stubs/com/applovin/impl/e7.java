// Stand-in for AppLovin's (obfuscated) MAX debugger TCF string screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class e7 extends Activity {
}
