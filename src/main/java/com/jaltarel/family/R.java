package com.jaltarel.family;

/** Resource identifiers. */
public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
        private mipmap() {}
    }

    public static final class font {
        public static int cairo_regular = 0x7f050001;
        public static int cairo_bold = 0x7f050000;
        public static int plex_arabic_regular = 0x7f050003;
        public static int plex_arabic_bold = 0x7f050002;
        private font() {}
    }

    public static final class color {
        public static int notification_color = 0x7f020010;
        private color() {}
    }

    public static final class string {
        public static int app_name = 0x7f0b0003;
        public static int gcm_defaultSenderId = 0x7f0b0023;
        public static int google_api_key = 0x7f0b0024;
        public static int google_app_id = 0x7f0b0025;
        public static int google_crash_reporting_api_key = 0x7f0b0026;
        public static int google_storage_bucket = 0x7f0b0027;
        public static int project_id = 0x7f0b0075;
        private string() {}
    }

    public static final class style {
        public static int Theme_JaltarelFamily = 0x7f0c0010;
        private style() {}
    }
}
