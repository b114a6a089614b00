// Stand-in for the Ogury 5.x SDK's start configuration: the app's asset key.
package com.ogury.sdk;

import android.content.Context;

public class OguryConfiguration {
    final String assetKey;

    private OguryConfiguration(String assetKey) {
        this.assetKey = assetKey;
    }

    public static class Builder {
        private final String assetKey;

        public Builder(Context context, String assetKey) {
            this.assetKey = assetKey;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(assetKey);
        }
    }
}
