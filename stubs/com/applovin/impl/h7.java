// Stand-in for AppLovin's (obfuscated) MAX debugger test-mode network screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class h7 extends Activity {
}
