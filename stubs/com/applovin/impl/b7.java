// Stand-in for AppLovin's (obfuscated) MAX debugger TCF info list screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class b7 extends Activity {
}
