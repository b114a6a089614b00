// Stand-in for AppLovin's (obfuscated) MAX debugger ad-units list screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class q extends Activity {
}
