package com.pelvotix.sdk.GoogleAdId;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_policy = 2132148227;
    }
}
