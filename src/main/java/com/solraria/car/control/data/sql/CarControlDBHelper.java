/*
 * Owns the on-device SQLite schema: the helper opens or creates the database named by
 * DATABASE_NAME, the framework calls onCreate once when no file exists, and it calls onUpgrade
 * when the stored version is below DATABASE_VERSION. onCreate builds all ten tables from the
 * CREATE strings, which already hold every column, while onUpgrade only appends columns to older
 * files. Tables refer to each other only through plain id columns such as bookings_vehicle_id and
 * reports_id_booking.
 */
package com.solraria.car.control.data.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Package-private, so only classes in this sql package can build it and reach the database through
 * getReadableDatabase or getWritableDatabase.
 */
class CarControlDBHelper extends SQLiteOpenHelper {
    /**
     * Column names carry their table name as a prefix. Under SQLite's affinity rules the STRING
     * and DATETIME columns get NUMERIC affinity, while TEXT columns keep values as text;
     * bookings_vehicle_id may be NULL.
     */
    private static final String BOOKINGS_TABLE_CREATE = "CREATE TABLE bookings (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookings_startdate DATETIME, bookings_enddate DATETIME, bookings_actiondate DATETIME, bookings_startParking STRING, bookings_state INTEGER, bookings_id_ext INTEGER, bookings_id_ext_client TEXT, bookings_gpsLong FLOAT, bookings_gpsLat FLOAT, bookings_gpsCaptureDate DATETIME, bookings_gpsAccuracy FLOAT, bookings_endParking STRING, bookings_vehicle_id INTEGER NULL, bookings_position_details TEXT);";
    private static final String CUSTOMERINFO_TABLE_CREATE = "CREATE TABLE customerInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerInfo_userCanShareKey BOOLEAN, customerInfo_isFreeFloatingFleet BOOLEAN, customerInfo_privateUsageAllowed BOOLEAN, customerInfo_vehicleClassAllowed BOOLEAN, customerInfo_cellphoneSupport TEXT, customerInfo_firstname TEXT, customerInfo_lastname TEXT, customerInfo_emailSupport TEXT);";
    private static final String DATABASE_NAME = "CarControl";
    /**
     * Stored in the database file; raising it makes the framework call onUpgrade on existing files
     * with the old and new numbers, so a column added to a CREATE string must also be added there.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String PARKINGS_TABLE_CREATE = "CREATE TABLE parkings (_id INTEGER PRIMARY KEY AUTOINCREMENT, parkings_name STRING NOT NULL, parkings_gpsLat FLOAT, parkings_gpsLong FLOAT);";
    /**
     * Every damage flag defaults to 0 and both cleanness scores to 3, so an insert naming only
     * reports_plate and reports_state yields a report with no damage marked; reports_date defaults
     * to the insert time as UTC text.
     */
    private static final String REPORTS_TABLE_CREATE = "CREATE TABLE reports  (_id INTEGER PRIMARY KEY AUTOINCREMENT, reports_date DATETIME DEFAULT CURRENT_TIMESTAMP, reports_plate STRING, reports_carVin TEXT NULL, reports_state INTEGER, reports_id_booking INTEGER, reports_remarks STRING, reports_cleannessExt INTEGER DEFAULT 3, reports_cleannessInt INTEGER DEFAULT 3, reports_isFinished BOOLEAN DEFAULT 0, reports_Front_left_light_damaged BOOLEAN DEFAULT 0, reports_Front_left_light_scuff BOOLEAN DEFAULT 0, reports_Front_left_light_not_working BOOLEAN DEFAULT 0, reports_Front_right_light_damaged BOOLEAN DEFAULT 0, reports_Front_right_light_scuff BOOLEAN DEFAULT 0, reports_Front_right_light_not_working BOOLEAN DEFAULT 0, reports_Back_left_light_damaged BOOLEAN DEFAULT 0, reports_Back_left_light_scuff BOOLEAN DEFAULT 0, reports_Back_left_light_not_working BOOLEAN DEFAULT 0, reports_Back_right_light_damaged BOOLEAN DEFAULT 0, reports_Back_right_light_scuff BOOLEAN DEFAULT 0, reports_Back_right_light_not_working BOOLEAN DEFAULT 0, reports_Front_glass_damaged BOOLEAN DEFAULT 0, reports_Front_glass_broken BOOLEAN DEFAULT 0, reports_Back_glass_damaged BOOLEAN DEFAULT 0, reports_Back_glass_broken BOOLEAN DEFAULT 0, reports_Left_front_glass_damaged BOOLEAN DEFAULT 0, reports_Left_front_glass_broken BOOLEAN DEFAULT 0, reports_Left_rear_glass_damaged BOOLEAN DEFAULT 0, reports_Left_rear_glass_broken BOOLEAN DEFAULT 0, reports_Right_front_glass_damaged BOOLEAN DEFAULT 0, reports_Right_front_glass_broken BOOLEAN DEFAULT 0, reports_Right_rear_glass_damaged BOOLEAN DEFAULT 0, reports_Right_rear_glass_broken BOOLEAN DEFAULT 0, reports_Left_rearview_damaged BOOLEAN DEFAULT 0, reports_Left_rearview_missing BOOLEAN DEFAULT 0, reports_Front_rearview_damaged BOOLEAN DEFAULT 0, reports_Front_rearview_missing BOOLEAN DEFAULT 0, reports_Right_rearview_damaged BOOLEAN DEFAULT 0, reports_Right_rearview_missing BOOLEAN DEFAULT 0, reports_Front_left_wing_scuff BOOLEAN DEFAULT 0, reports_Front_left_wing_battered BOOLEAN DEFAULT 0, reports_Left_front_door_scuff BOOLEAN DEFAULT 0, reports_Left_front_door_battered BOOLEAN DEFAULT 0, reports_Left_rear_door_scuff BOOLEAN DEFAULT 0, reports_Left_rear_door_battered BOOLEAN DEFAULT 0, reports_Back_left_wing_scuff BOOLEAN DEFAULT 0, reports_Back_left_wing_battered BOOLEAN DEFAULT 0, reports_Front_right_wing_scuff BOOLEAN DEFAULT 0, reports_Front_right_wing_battered BOOLEAN DEFAULT 0, reports_Right_front_door_scuff BOOLEAN DEFAULT 0, reports_Right_front_door_battered BOOLEAN DEFAULT 0, reports_Right_rear_door_scuff BOOLEAN DEFAULT 0, reports_Right_rear_door_battered BOOLEAN DEFAULT 0, reports_Back_right_wing_scuff BOOLEAN DEFAULT 0, reports_Back_right_wing_battered BOOLEAN DEFAULT 0, reports_Front_bumper_scuff BOOLEAN DEFAULT 0, reports_Front_bumper_battered BOOLEAN DEFAULT 0, reports_Front_bonnet_scuff BOOLEAN DEFAULT 0, reports_Front_bonnet_battered BOOLEAN DEFAULT 0, reports_Back_bumper_scuff BOOLEAN DEFAULT 0, reports_Back_bumper_battered BOOLEAN DEFAULT 0, reports_Back_bonnet_scuff BOOLEAN DEFAULT 0, reports_Back_bonnet_battered BOOLEAN DEFAULT 0, reports_Front_left_tire_flat BOOLEAN DEFAULT 0, reports_Front_left_tire_bursted BOOLEAN DEFAULT 0, reports_Front_left_rim_damaged BOOLEAN DEFAULT 0, reports_Front_left_hubcap_missing BOOLEAN DEFAULT 0, reports_Front_right_tire_flat BOOLEAN DEFAULT 0, reports_Front_right_tire_bursted BOOLEAN DEFAULT 0, reports_Front_right_rim_damaged BOOLEAN DEFAULT 0, reports_Front_right_hubcap_missing BOOLEAN DEFAULT 0, reports_Back_left_tire_flat BOOLEAN DEFAULT 0, reports_Back_left_tire_bursted BOOLEAN DEFAULT 0, reports_Back_left_rim_damaged BOOLEAN DEFAULT 0, reports_Back_left_hubcap_missing BOOLEAN DEFAULT 0, reports_Back_right_tire_flat BOOLEAN DEFAULT 0, reports_Back_right_tire_bursted BOOLEAN DEFAULT 0, reports_Back_right_rim_damaged BOOLEAN DEFAULT 0, reports_Back_right_hubcap_missing BOOLEAN DEFAULT 0);";
    private static final String SHARED_KEYS_TABLE_CREATE = "CREATE TABLE sharedkeys (_id INTEGER PRIMARY KEY AUTOINCREMENT, sharedkeys_dateLimit TEXT, sharedkeys_mileageLimit TEXT, sharedkeys_vehicleVIN TEXT, sharedkeys_ownerName TEXT, sharedkeys_ownerCellphone TEXT);";
    /**
     * keysharing_destination is NOT NULL, as is parkings_name above, so inserts lacking either
     * value fail with a constraint error.
     */
    private static final String SHARING_KEYS_TABLE_CREATE = "CREATE TABLE keysharing (_id INTEGER PRIMARY KEY AUTOINCREMENT, keysharing_destination STRING NOT NULL, keysharing_expiryDate TEXT, keysharing_allowedDistance TEXT);";
    /**
     * synthesis_id_booking defaults to 0 rather than NULL, and synthesis_fuelUnit is declared here
     * with DEFAULT 0 for files created at version 9.
     */
    private static final String SYNTHESIS_TABLE_CREATE = "CREATE TABLE synthesis (_id INTEGER PRIMARY KEY AUTOINCREMENT, synthesis_date DATETIME DEFAULT CURRENT_TIMESTAMP, synthesis_vehicle_id INTEGER NULL, synthesis_state INTEGER, synthesis_operationCode TEXT, synthesis_operationState TEXT, synthesis_id_booking INTEGER DEFAULT 0, synthesis_mileageStart INTEGER, synthesis_mileageCurrent INTEGER, synthesis_isConnectedToLoader BOOLEAN DEFAULT 0, synthesis_batteryStart INTEGER, synthesis_batteryCurrent INTEGER, synthesis_batteryReload INTEGER DEFAULT 0, synthesis_batteryToEmpty INTEGER DEFAULT 0, synthesis_nextMaintenanceRange INTEGER DEFAULT 0, synthesis_malfunctionIndicatorLamp BOOLEAN DEFAULT 0, synthesis_checkEngineLamp BOOLEAN DEFAULT 0, synthesis_gpsLat FLOAT, synthesis_gpsLong FLOAT, synthesis_gpsCaptureDate DATETIME, synthesis_gpsAccuracy FLOAT, synthesis_fuelUnit INTEGER DEFAULT 0);";
    /**
     * tokens_t2 and tokens_random are also the two columns onUpgrade appends to files older than
     * version 8.
     */
    private static final String TOKENS_TABLE_CREATE = "CREATE TABLE tokens (_id INTEGER PRIMARY KEY AUTOINCREMENT, tokens_date_generated DATETIME, tokens_date_limit DATETIME, tokens_mileage_limit INTEGER, tokens_t2 TEXT, tokens_random TEXT, tokens_vehicle_vin STRING, tokens_token_part_1 TEXT, tokens_token_part_2 TEXT);";
    private static final String VEHICLE_TABLE_CREATE = "CREATE TABLE vehicle (_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicle_brand TEXT, vehicle_model TEXT, vehicle_name TEXT, vehicle_serialNumber TEXT, vehicle_startParking TEXT, vehicle_endParking TEXT, vehicle_type INTEGER, vehicle_state INTEGER, vehicle_energyLevel INTEGER, vehicle_mileage INTEGER, vehicle_lockingSystem INTEGER, vehicle_vin TEXT, vehicle_gpsLat TEXT, vehicle_gpsLong FLOAT, vehicle_plate TEXT, vehicle_class INTEGER);";
    private static final String VISUALS_REPORT_TABLE_CREATE = "CREATE TABLE visualReports (_id INTEGER PRIMARY KEY AUTOINCREMENT, visualReports_plate STRING, visualReports_state INTEGER, visualReports_picturePath STRING, visualReports_pictureRemarks STRING, visualReports_carVin TEXT NULL);";

    /**
     * Passing null as the cursor factory keeps the framework's default cursors; the file is not
     * opened or created until a database is first requested.
     */
    CarControlDBHelper(Context _context) {
        super(_context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist. No FOREIGN KEY clauses are declared, so
     * the creation order below is free and the id links between tables are not checked by SQLite.
     */
    @Override
    public void onCreate(SQLiteDatabase _db) {
        _db.execSQL(BOOKINGS_TABLE_CREATE);
        _db.execSQL(REPORTS_TABLE_CREATE);
        _db.execSQL(VISUALS_REPORT_TABLE_CREATE);
        _db.execSQL(SYNTHESIS_TABLE_CREATE);
        _db.execSQL(PARKINGS_TABLE_CREATE);
        _db.execSQL(SHARED_KEYS_TABLE_CREATE);
        _db.execSQL(SHARING_KEYS_TABLE_CREATE);
        _db.execSQL(CUSTOMERINFO_TABLE_CREATE);
        _db.execSQL(VEHICLE_TABLE_CREATE);
        _db.execSQL(TOKENS_TABLE_CREATE);

    }

    /**
     * Runs when the file's stored version is lower than DATABASE_VERSION; onCreate is not called
     * then, so these blocks must bring older tables up to the columns the CREATE strings define.
     */
    @Override
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
    	// SQLite's ALTER TABLE only appends columns; it has no AFTER clause
    	if(_newVersion >= 8 && _oldVersion <= 7){
    		// Runs for any upgrade from 7 or lower to 8 or higher; for example, old 7 and new 9
    		// adds both token columns here and synthesis_fuelUnit below, while old 8 and new 9
    		// skips these statements because the columns already exist.
    		_db.execSQL("ALTER TABLE tokens ADD COLUMN tokens_random TEXT");
    		_db.execSQL("ALTER TABLE tokens ADD COLUMN tokens_t2 TEXT");
    	}
    	
    	// Keyed on the new version alone: any upgrade ending at 9, whether from 8 or from 7 and
    	// below, adds the fuel unit column.
    	if(_newVersion == 9){
    		// Existing synthesis rows get NULL in synthesis_fuelUnit, since this statement gives
    		// the column no default.
    		_db.execSQL("ALTER TABLE synthesis ADD COLUMN synthesis_fuelUnit INTEGER");
    	}
    }
}
