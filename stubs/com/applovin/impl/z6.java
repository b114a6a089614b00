// Stand-in for AppLovin's (obfuscated) MAX debugger TCF consent statuses list screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class z6 extends Activity {
}
