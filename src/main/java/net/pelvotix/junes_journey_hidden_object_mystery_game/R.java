package net.pelvotix.junes_journey_hidden_object_mystery_game;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int icon_notification_large = 2131231323;
        public static int icon_notification_small = 2131231324;
        public static int unity_static_splash = 2131231630;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 2131755008;
        public static int app_icon_round = 2131755009;
        public static int ic_launcher_background = 2131755012;
        public static int ic_launcher_foreground = 2131755013;
    }
    public static final class string {
        private string() {}

        public static int app_name = 2131951650;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951746;
        public static int default_web_client_id = 2131951820;
        public static int firebase_database_url = 2131951906;
        public static int game_view_content_description = 2131951907;
        public static int gcm_defaultSenderId = 2131951908;
        public static int google_api_key = 2131951909;
        public static int google_app_id = 2131951910;
        public static int google_crash_reporting_api_key = 2131951911;
        public static int google_storage_bucket = 2131951912;
        public static int project_id = 2131952149;
    }
    public static final class xml {
        private xml() {}

        public static int network_security_config = 2132148231;
    }
}
