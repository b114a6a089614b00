// Stand-in for AppLovin's (obfuscated) creative debugger screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class d1 extends Activity {
}
