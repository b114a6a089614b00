// Stand-in for AppLovin's (obfuscated) MAX debugger detail screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class h3 extends Activity {
}
