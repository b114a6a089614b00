// Stand-in for the HyprMX SDK's display errors.
package com.hyprmx.android.sdk.core;

public enum HyprMXErrors {
    NO_AD_AVAILABLE,
    DISPLAY_ERROR
}
