// Stand-in for AppLovin's (obfuscated) MAX debugger CMP networks list screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class n0 extends Activity {
}
