package com.prisavik.pokemon;

/** Mã tài nguyên của ứng dụng. */
public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_truoc = 0x7f010001;
        public static int ic_launcher_nen   = 0x7f010000;
        public static int man_cho           = 0x7f010002;
        public static int man_cho_logo      = 0x7f010003;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher       = 0x7f020000;
        public static int ic_launcher_round = 0x7f020001;

        private mipmap() {
        }
    }

    public static final class style {
        public static int HtbbTheme = 0x7f040000;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f030000;

        private string() {
        }
    }
}
