// Stand-in for the Vungle 6.x SDK's build constants: its version.
package com.vungle.warren;

public class BuildConfig {
    public static final String VERSION_NAME = "6.12.1";
}
