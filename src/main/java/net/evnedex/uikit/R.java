package net.evnedex.uikit;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_arrow_dropdown = 2131230907;
        public static int ic_arrow_left = 2131230908;
        public static int ic_bus = 2131230909;
        public static int ic_checkbox = 2131230916;
        public static int ic_electric_train = 2131230917;
        public static int ic_eye = 2131230918;
        public static int ic_eye_off = 2131230919;
        public static int ic_logo = 2131230921;
        public static int ic_plane = 2131230922;
        public static int ic_power_48 = 2131230923;
        public static int ic_train = 2131230936;
        public static int ic_trip = 2131230937;
        public static int ic_wave = 2131230938;
        public static int ic_weather_widget_clouds = 2131230939;

        private drawable() {
        }
    }

    public static final class font {
        public static int lato_black = 2131296256;
        public static int lato_black_italic = 2131296257;
        public static int lato_bold = 2131296258;
        public static int lato_bold_italic = 2131296259;
        public static int lato_italic = 2131296260;
        public static int lato_light = 2131296261;
        public static int lato_light_italic = 2131296262;
        public static int lato_regular = 2131296263;
        public static int lato_thin = 2131296264;
        public static int lato_thin_italic = 2131296265;
        public static int montserrat_black = 2131296266;
        public static int montserrat_black_italic = 2131296267;
        public static int montserrat_bold = 2131296268;
        public static int montserrat_bold_italic = 2131296269;
        public static int montserrat_extra_bold = 2131296270;
        public static int montserrat_extra_bold_italic = 2131296271;
        public static int montserrat_extra_light = 2131296272;
        public static int montserrat_extra_light_italic = 2131296273;
        public static int montserrat_italic = 2131296274;
        public static int montserrat_light = 2131296275;
        public static int montserrat_light_italic = 2131296276;
        public static int montserrat_medium = 2131296277;
        public static int montserrat_medium_italic = 2131296278;
        public static int montserrat_regular = 2131296279;
        public static int montserrat_semi_bold = 2131296280;
        public static int montserrat_semi_bold_italic = 2131296281;
        public static int montserrat_thin = 2131296282;
        public static int montserrat_thin_italic = 2131296283;

        private font() {
        }
    }

    public static final class string {
        public static int account_blocked = 2131820571;
        public static int airport = 2131820572;
        public static int april = 2131820575;
        public static int arrival = 2131820576;
        public static int august = 2131820577;
        public static int autostart_allow = 2131820578;
        public static int autostart_notice_none = 2131820579;
        public static int bus = 2131820580;
        public static int cancel = 2131820588;
        public static int currency_format = 2131820609;
        public static int december = 2131820610;
        public static int default_dialog_negative = 2131820611;
        public static int default_dialog_positive = 2131820612;
        public static int default_dialog_title = 2131820613;
        public static int delete_saved_files = 2131820616;
        public static int departure = 2131820617;
        public static int device_name = 2131820618;
        public static int digital_signage = 2131820619;
        public static int download_splash_hint = 2131820620;
        public static int download_splash_progress = 2131820621;
        public static int download_splash_title = 2131820622;
        public static int downloading_content = 2131820623;
        public static int email = 2131820625;
        public static int embed_update_firmware_reason = 2131820626;
        public static int embed_update_firmware_title = 2131820627;
        public static int error = 2131820628;
        public static int exit = 2131820629;
        public static int february = 2131820684;
        public static int friday = 2131820685;
        public static int gate = 2131820686;
        public static int helicopter = 2131820687;
        public static int home_is_player = 2131820688;
        public static int home_make_default = 2131820689;
        public static int home_notice_not_chosen = 2131820690;
        public static int home_notice_other = 2131820691;
        public static int january = 2131820694;
        public static int july = 2131820695;
        public static int june = 2131820696;
        public static int loading = 2131820697;
        public static int logout = 2131820698;
        public static int march = 2131820756;
        public static int may = 2131820757;
        public static int monday = 2131820758;
        public static int next = 2131820760;
        public static int no = 2131820761;
        public static int no_content_now = 2131820762;
        public static int not_assigned = 2131820763;
        public static int november = 2131820765;
        public static int october = 2131820766;
        public static int ok = 2131820767;
        public static int ota_countdown = 2131820768;
        public static int ota_installing = 2131820769;
        public static int ota_permission = 2131820770;
        public static int ota_permission_button = 2131820771;
        public static int pairing_hint = 2131820772;
        public static int pairing_offline = 2131820773;
        public static int pairing_serial = 2131820774;
        public static int pairing_title = 2131820775;
        public static int password = 2131820776;
        public static int plane = 2131820777;
        public static int retry = 2131820780;
        public static int route = 2131820781;
        public static int saturday = 2131820782;
        public static int save = 2131820783;
        public static int schedule = 2131820784;
        public static int schedule_arrivals_plane = 2131820785;
        public static int schedule_arrivals_train = 2131820786;
        public static int schedule_column_gate = 2131820787;
        public static int schedule_column_route = 2131820788;
        public static int schedule_column_time = 2131820789;
        public static int schedule_departures_plane = 2131820790;
        public static int schedule_departures_train = 2131820791;
        public static int schedule_title_airport = 2131820792;
        public static int schedule_title_railway = 2131820793;
        public static int screen_orientation = 2131820794;
        public static int screen_rotation_from_dashboard = 2131820795;
        public static int select_timezone = 2131820797;
        public static int september = 2131820799;
        public static int serial_number = 2131820800;
        public static int service_android_settings = 2131820801;
        public static int service_back_to_player = 2131820802;
        public static int service_home_settings = 2131820803;
        public static int service_unpair = 2131820804;
        public static int service_unpair_confirm = 2131820805;
        public static int station = 2131820809;
        public static int suburban = 2131820811;
        public static int sunday = 2131820812;
        public static int support_banner = 2131820813;
        public static int template = 2131820816;
        public static int thursday = 2131820818;
        public static int time = 2131820819;
        public static int time_zone = 2131820820;
        public static int time_zone_from_dashboard = 2131820821;
        public static int train = 2131820824;
        public static int tuesday = 2131820825;
        public static int water = 2131820826;
        public static int wednesday = 2131820827;
        public static int yes = 2131820828;

        private string() {
        }
    }
}
