// Stand-in for AdColony's app options: the test-mode switch.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    boolean testMode;

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        testMode = enabled;
        return this;
    }
}
