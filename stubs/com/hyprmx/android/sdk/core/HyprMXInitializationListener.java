// Stand-in for the HyprMX SDK's start callback.
package com.hyprmx.android.sdk.core;

public interface HyprMXInitializationListener {
    void initializationComplete();

    void initializationFailed();
}
