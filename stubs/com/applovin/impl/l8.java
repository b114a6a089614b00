// Stand-in for AppLovin's (obfuscated) MAX debugger waterfall segments screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class l8 extends Activity {
}
