// Stand-in for AppLovin's (obfuscated) MAX debugger ad-unit detail screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class l extends Activity {
}
