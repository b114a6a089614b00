// Stand-in for AppLovin's (obfuscated) MAX debugger unified flow screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class l7 extends Activity {
}
