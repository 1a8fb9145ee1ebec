package com.solraria.car.control;

public final class R {

    public static final class xml {
        public static final int apdu_service = 2131099648;
    }

    public static final class string {
        public static final int aiddescription = 2131230784;
        public static final int app_name = 2131230758;
        public static final int ble_service_title = 2131230759;
        public static final int bluetooth_off = 2131230760;
        public static final int close_doors = 2131230761;
        public static final int connected_to_vehicle = 2131230762;
        public static final int connecting_to_vehicle = 2131230763;
        public static final int disconnected_from_car = 2131230764;
        public static final int disconnecting_to_vehicle = 2131230765;
        public static final int discover_vehicle_paused = 2131230766;
        public static final int discovering_vehicle = 2131230767;
        public static final int error_connect_ble_device = 2131230768;
        public static final int error_disconnect_ble_device = 2131230769;
        public static final int error_no_ble_device = 2131230770;
        public static final int error_no_eventbyte_received = 2131230771;
        public static final int error_reading_characteristic = 2131230772;
        public static final int error_writing_characteristic = 2131230773;
        public static final int error_writing_descriptor = 2131230774;
        public static final int no_connected_to_vehicle = 2131230775;
        public static final int no_network = 2131230776;
        public static final int notification_ble_connectedtocar = 2131230777;
        public static final int open_doors = 2131230778;
        public static final int out_of_range_from_vehicle = 2131230779;
        public static final int shake_detection_text = 2131230780;
        public static final int shake_detection_title = 2131230781;
        public static final int start_scan = 2131230782;
        public static final int stop_scan = 2131230783;
        public static final int servicedesc = 2131230785;
    }

    public static final class integer {
        public static final int default_ble_timeout_connect_time = 2131296256;
        public static final int default_ble_timeout_time = 2131296257;
        public static final int default_gps_recurrency_time = 2131296258;
        public static final int default_inactivity_time = 2131296259;
        public static final int default_scan_distance_from_car = 2131296260;
        public static final int default_scan_interval_time = 2131296261;
        public static final int default_scanner_time = 2131296262;
        public static final int default_shake_max_pause_between_change = 2131296263;
        public static final int default_shake_max_shake_duration = 2131296264;
        public static final int default_shake_min_direction_change = 2131296265;
        public static final int default_shake_min_force = 2131296266;
        public static final int default_shake_min_pause_between_actions = 2131296267;
    }

    public static final class drawable {
        public static final int conti_logo = 2130837636;
        public static final int ic_launcher = 2130837660;
        public static final int lib_close_white_vsmall = 2130837679;
        public static final int lib_open_white_vsmall = 2130837680;
    }
}
