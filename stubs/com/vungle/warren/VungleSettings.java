// Stand-in for the Vungle 6.x SDK's start settings (none are set).
package com.vungle.warren;

public class VungleSettings {

    public static class Builder {
        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
