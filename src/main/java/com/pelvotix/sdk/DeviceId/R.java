package com.pelvotix.sdk.DeviceId;

public final class R {
    private R() {
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755011;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951650;
    }

    public static final class style {
        private style() {
        }

        public static int AppBaseTheme = 2132017163;
        public static int AppTheme = 2132017164;
    }
}
