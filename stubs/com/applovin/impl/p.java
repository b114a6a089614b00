// Stand-in for AppLovin's (obfuscated) MAX debugger ad-unit waterfalls list screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class p extends Activity {
}
