// Stand-in for AppLovin's (obfuscated) MAX mediation debugger screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class o3 extends Activity {
}
