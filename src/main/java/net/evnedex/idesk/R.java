package net.evnedex.idesk;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int black = 0x7f060021;
        public static int ic_launcher_background = 0x7f060049;
        public static int purple_200 = 0x7f060061;
        public static int purple_500 = 0x7f060062;
        public static int purple_700 = 0x7f060063;
        public static int teal_200 = 0x7f060070;
        public static int teal_700 = 0x7f060071;
        public static int white = 0x7f060076;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f0800c8;
        public static int ic_ticker_broken_clouds = 0x7f0800cc;
        public static int ic_ticker_clear_day = 0x7f0800cd;
        public static int ic_ticker_clear_night = 0x7f0800ce;
        public static int ic_ticker_few_clouds_day = 0x7f0800cf;
        public static int ic_ticker_few_clouds_night = 0x7f0800d0;
        public static int ic_ticker_mist = 0x7f0800d1;
        public static int ic_ticker_rain = 0x7f0800d2;
        public static int ic_ticker_scattered_clouds = 0x7f0800d3;
        public static int ic_ticker_shower_rain = 0x7f0800d4;
        public static int ic_ticker_snow = 0x7f0800d5;
        public static int ic_ticker_thunderstorm = 0x7f0800d6;
        public static int ic_ticker_water = 0x7f0800d7;
        public static int tv_banner = 0x7f0800ec;
    }

    public static final class font {
        private font() {}

        public static int noto_sans_sc_bold = 0x7f09001c;
        public static int noto_sans_sc_regular = 0x7f09001d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class raw {
        private raw() {}

        public static int globalsign_root_r6 = 0x7f100002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001e;
    }

    public static final class style {
        private style() {}

        public static int Theme_Idesk = 0x7f120134;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int network_security_config = 0x7f140002;
        public static int ota_paths = 0x7f140003;
    }
}
