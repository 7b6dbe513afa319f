package com.norvanex.modulesticyujiancore;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int icon_app_background = 0x7f06010a;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int icon_app_foreground2 = 0x7f080640;
        public static int muti_home_ne = 0x7f08070b;
        public static int muti_home_ne_night = 0x7f08070c;
        public static int rains = 0x7f0807b1;
        public static int rains_night = 0x7f0807b2;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int home_top = 0x7f0e008b;
        public static int home_top_white = 0x7f0e008c;
        public static int icon_app = 0x7f0e0094;
        public static int icon_app_foreground = 0x7f0e0095;
        public static int icon_app_monet = 0x7f0e0096;
        public static int icon_app_round = 0x7f0e0097;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f100188;
        public static int app_name_my = 0x7f100189;
    }
}
