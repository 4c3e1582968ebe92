package com.welvilio.space;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int welvilio_primary = 2131034213;
        public static int white = 2131034893;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165346;
        public static int ic_launcher_foreground = 2131165347;
        public static int splash_image = 2131165428;

        private drawable() {
        }
    }

    public static final class id {
        public static int progressBar = 2131231076;
        public static int swipe_refresh = 2131231152;
        public static int webview = 2131231213;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int welvilio_icon = 2131558400;
        public static int welvilio_icon_background = 2131558401;
        public static int welvilio_icon_foreground = 2131558402;
        public static int welvilio_icon_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int SplashTheme = 2131755418;
        public static int Theme_WelviLio = 2131755567;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
