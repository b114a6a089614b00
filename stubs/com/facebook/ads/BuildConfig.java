// Stand-in for Meta Audience Network's build constants: its version.
package com.facebook.ads;

public class BuildConfig {
    public static final String VERSION_NAME = "6.16.0";
}
