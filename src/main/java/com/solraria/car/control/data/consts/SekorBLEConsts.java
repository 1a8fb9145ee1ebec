/*
 * Gathers shared string keys, a date pattern, a two-value enum and two numeric values as interface
 * constants. A class can read them qualified or by implementing the interface. Every field is
 * implicitly public, static and final. The String, int and float fields are compile-time constants
 * that Java copies into each class reading them, so any dependent class must be recompiled after a
 * value changes.
 */
package com.solraria.car.control.data.consts;

public interface SekorBLEConsts {
    /**
     * Nested in an interface, the enum is implicitly public and static. PROXIMITY has ordinal 0
     * and AWAY ordinal 1, so reordering the values changes ordinal() and compareTo results.
     */
    public enum GPSDistance {
        PROXIMITY, AWAY
    }

    String PREFERENCE_SCAN_TIME_KEY = "pref_ble_scanner_time";
    String PREFERENCE_TIMEOUT_KEY = "pref_ble_time_out";
    String PREFERENCE_TIMEOUT_CONNECT_KEY = "pref_ble_time_connect";
    String PREFERENCE_SCAN_INTERVAL_TIME_KEY = "pref_ble_scan_interval";
    String PREFERENCE_INACTIVITY_KEY = "pref_inactivity";

    String PREFERENCE_GPS_INTERVAL_TIME_KEY = "pref_gps_interval";
    String PREFERENCE_DISTANCE_FROM_CAR_KEY = "pref_gps_distance_from_car";

    String PREFERENCE_SHAKE_TO_OPEN_OPTION = "pref_enable_shake_to_open";
    String PREFERENCE_SHAKE_MIN_DIRECTION_KEY = "pref_shake_min_direction_change";
    String PREFERENCE_SHAKE_MAX_PAUSE_KEY = "pref_shake_max_pause_between_change";
    String PREFERENCE_SHAKE_MAX_DURATION_KEY = "pref_shake_max_shake_duration";
    String PREFERENCE_SHAKE_MIN_FORCE_KEY = "pref_shake_min_force";
    String PREFERENCE_SHAKE_MIN_PAUSE_BETWEEN_ACTIONS_KEY = "pref_shake_min_pause_between_actions";
    // language
    String PREFERENCE_LANGUAGE = "pref_language";

    /**
     * The pattern letters are case-sensitive: MM is month and mm is minutes. HH gives a 24-hour
     * clock, and the month comes before the day.
     */
    String DATE_TEMPLATE = "MM-dd-yyyy HH:mm:ss";

    String KEY_BR_SENDPROX = "com.solraria.car.control.api.prox.BROADCAST";
    String KEY_BR_GPS_ACTION = "keyGPSAction";
    String KEY_BR_PREF_BLE = "key_broadcastreceiver_ble";

    String PREFERENCE_BLESERVICE_STATE = "bleServiceState";
    String PREFERENCE_LAST_SHAKENTIME = "lastShakenTime";
    String PREFERENCE_GPSSERVICE_STATE = "gpsServiceState";
    String PREFERENCE_SHAKERERVICE_STATE = "shakerServiceState";
    /**
     * The stored text is keyHangOverState, not a form of the constant's name. Renaming the
     * constant leaves every lookup unchanged, but editing the string changes the key that is read
     * and written.
     */
    String PREFERENCE_KEYHANDOVER_STATE = "keyHangOverState";
    String PREFERENCE_CONNECTED_TO_VEHICLE = "isConnectedToVehicle";
    String PREFERENCE_POPUPACTIVITY_CONNECTED = "popupAlreadyConnected";
    String PREFERENCE_AUTOMATIC_VEHICLE_SEARCH = "pref_automatic_vehicle_search";
    String PREFERENCE_CAR_LOCATION_LAT = "carLocationLat";
    String PREFERENCE_CAR_LOCATION_LONG = "carLocationLong";
    String PREFERENCE_BLE_OPERATIONINPROCESS = "bleOperationInProcess";
    String PREFERENCE_BLE_ADML_PRESENT = "pref_adml_present";
    String PREFERENCE_BLE_CONNECTED_TO_CAR = "pref_connected_to_car";
    String PREFERENCE_BLE_START_ENGINE_AUTHORIZED = "authorizeBLEStartEngineOperation";
    String PREFERENCE_DEVICE_SUPPORT_NFC = "pref_device_support_nfc";
    String PREFERENCE_DEVICE_SUPPORT_BLE = "pref_device_support_ble";

    public float GPS_CHECKIFOK_METERS = 50f;
    public int GPS_RECURRENCY_METERS = 0;
}
