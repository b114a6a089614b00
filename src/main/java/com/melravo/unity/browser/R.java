package com.melravo.unity.browser;

public final class R {

    private R() {
    }

    public static final class id {
        public static int relativeLayoutRootBrowserDialog = 2131363125;
        public static int imageViewCloseBrowserDialog = 2131362467;
        public static int webViewBrowserDialog = 2131363384;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_browser = 2131558682;

        private layout() {
        }
    }

    public static final class style {
        public static int Transparent = 2132018179;
        public static int FullScreenTheme = 2132017673;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 2131951650;
        public static int imageContentDescription = 2131951944;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148231;

        private xml() {
        }
    }
}
