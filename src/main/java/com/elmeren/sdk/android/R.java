package com.elmeren.sdk.android;

public final class R {
    private R() {}
    
    public static final class animator {
        private animator() {}

        public static int button_press_state = 2130837504;
    }

    public static final class drawable {
        private drawable() {}

        public static int icon_close = 2131231321;
        public static int icon_connection = 2131231322;
    }

    public static final class id {
        private id() {}

        public static int close_button = 2131362060;
        public static int error_connection = 2131362263;
        public static int error_icon = 2131362264;
        public static int error_text = 2131362265;
        public static int progress_spinner = 2131363120;
        public static int root_layout = 2131363135;
        public static int webview = 2131363386;
    }

    public static final class layout {
        private layout() {}

        public static int activity_support_view = 2131558429;
    }

    public static final class string {
        private string() {}

        public static int connection_error = 2131951810;
        public static int device_id_pref_key = 2131951822;
        public static int preference_file_key = 2131952148;
    }
}
