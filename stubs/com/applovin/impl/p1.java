// Stand-in for AppLovin's (obfuscated) creative debugger's displayed-ad screen base: a plain screen.
package com.applovin.impl;

import android.app.Activity;

public class p1 extends Activity {
}
