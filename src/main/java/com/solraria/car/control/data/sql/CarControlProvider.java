/*
 * Serves the app's booking, vehicle, synthesis, report, visual report, parking, shared key,
 * customer info and token tables through an Android ContentProvider. A static UriMatcher turns
 * each request URI into an int code. The query, insert, update, delete and getType methods switch
 * on that code and hand the work to a CarControlDBQueries helper, which onCreate builds.
 * Plain-table URIs either pass the caller's selection through or filter on a state taken from the
 * URI's last numeric segment. Join URIs set a fixed join string and a column map on a
 * SQLiteQueryBuilder. Cursors are registered on the request URI and writes notify that URI, so
 * observers of a URI hear about writes made through it.
 */
package com.solraria.car.control.data.sql;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

/**
 * Content Provider for data as Booking, Vehicle, ...
 */
public class CarControlProvider extends ContentProvider {
    // /////////////////////////////////////////////////////////////
    //
    // INTERNAL CONSTANTS
    //
    // /////////////////////////////////////////////////////////////

    // Simple URI
    private static final int URI_BOOKING = 1;
    /**
     * Codes returned by sUriMatcher.match and switched on in every CRUD method; each must be
     * distinct, or two URIs would be handled as one. A "_BY_ID" code is registered with a numeric
     * "#" segment, so only URIs ending in digits reach it.
     */
    private static final int URI_BOOKING_BY_ID = 2;
    /**
     * Synthesis codes occupy the 10s range, apart from the booking codes below 10.
     */
    private static final int URI_SYNTHESIS = 10;
    private static final int URI_SYNTHESIS_BY_ID = 11;
    /**
     * A "_BY_STATE" code carries the state value as the second path segment; query reads it with
     * getPathSegments().get(1) and binds it to a "= ?" filter.
     */
    private static final int URI_SYNTHESIS_BY_STATE = 12;
    private static final int URI_REPORT = 20;
    private static final int URI_REPORT_BY_ID = 21;
    private static final int URI_REPORT_BY_STATE = 22;
    /**
     * Visual report codes; the matcher registers both an id pattern and a by-state pattern for
     * them.
     */
    private static final int URI_VISUALREPORT = 40;
    private static final int URI_VISUALREPORT_BY_ID = 41;
    private static final int URI_VISUALREPORT_BY_STATE = 42;
    /**
     * Shared key codes; query, insert and delete handle only the plain URI_SHARED_KEY form.
     */
    private static final int URI_SHARED_KEY = 50;
    private static final int URI_SHARED_KEY_BY_ID = 51;
    /**
     * Parking codes sit in the 30s range, even though they are declared after the 50s block; only
     * the values matter to the matcher.
     */
    private static final int URI_PARKING = 30;
    private static final int URI_PARKING_BY_ID = 31;
    private static final int URI_PARKING_BY_NAME = 32;
    /**
     * Customer info codes; update treats the plain form as a fixed single row and the "_BY_ID"
     * form as the row named in the URI.
     */
    private static final int URI_CUSTOMERINFO = 60;
    private static final int URI_CUSTOMERINFO_BY_ID = 61;
    /**
     * Vehicle has only a plain code and a by-state code, and no id pattern is registered for it.
     */
    private static final int URI_VEHICLE = 70;
    /**
     * Token has only one code, used for read, write and delete alike.
     */
    private static final int URI_TOKEN = 80;
    /**
     * Booking codes added after the block above; their values (4, 5, 6) still fall in the booking
     * range below 10.
     */
    private static final int URI_BOOKING_BY_STATE = 4;
    /**
     * Matched by "next_booking"; query ignores the caller's projection, selection and sort order
     * and applies its own fixed set of states.
     */
    private static final int URI_NEXTBOOKING = 5;
    /**
     * Matched by "list_of_bookings"; query fixes the state filter itself but keeps the caller's
     * sort order.
     */
    private static final int URI_LISTOFBOOKINGS = 6;

    /**
     * Matched by "vehicle_state/#"; the numeric segment is compared with the vehicle state column.
     */
    private static final int URI_VEHICLE_BY_STATE = 71;

    // GROUP URI
    private static final int URI_GROUP_BOOKING_VEHICLE = 100;
    /**
     * Group codes in the 100s select joined queries. Each "_BY_BOOKING_STATE" variant adds a
     * booking state filter on top of the caller's selection.
     */
    private static final int URI_GROUP_BOOKING_VEHICLE_BY_BOOKING_STATE = 101;

    /**
     * Booking joined with vehicle and, through an outer join, with synthesis.
     */
    private static final int URI_GROUP_BOOKING_VEHICLE_SYNTHESIS = 102;
    private static final int URI_GROUP_BOOKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE = 103;

    /**
     * Booking joined with its start parking and its vehicle; both are inner joins.
     */
    private static final int URI_GROUP_BOOKING_PARKING_VEHICLE = 104;
    private static final int URI_GROUP_BOOKING_PARKING_VEHICLE_BY_BOOKING_STATE = 105;

    /**
     * Booking joined only with its start parking.
     */
    private static final int URI_GROUP_BOOKING_PARKING = 106;
    private static final int URI_GROUP_BOOKING_PARKING_BY_BOOKING_STATE = 107;

    /**
     * The widest join: booking, start parking, vehicle and synthesis.
     */
    private static final int URI_GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS = 108;
    private static final int URI_GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE = 109;

    /**
     * Booking joined with synthesis but not with vehicle; the synthesis rows are matched through
     * the booking's vehicle id.
     */
    private static final int URI_GROUP_BOOKING_SYNTHESIS = 110;
    private static final int URI_GROUP_BOOKING_SYNTHESIS_BY_BOOKING_STATE = 111;

    /**
     * Booking joined with vehicle, restricted in query to two fixed booking states.
     */
    private static final int URI_GROUP_NEXTBOOKING_VEHICLE = 112;
    /**
     * Synthesis joined with vehicle and no booking table, so it pairs with a column map that has
     * no booking columns.
     */
    private static final int URI_GROUP_SYNTHESIS_VEHICLE = 113;

    /**
     * FROM clauses passed to SQLiteQueryBuilder.setTables. An INNER JOIN drops a booking whose
     * bookings_vehicle_id has no vehicle row.
     */
    private static final String JOIN_BOOKING_VEHICLE = "bookings INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id";

    /**
     * The LEFT OUTER JOIN keeps a booking even when its vehicle has no synthesis row, and the
     * synthesis columns are then null. Because it joins on vehicle id, a vehicle with two
     * synthesis rows makes each of its bookings appear twice.
     */
    private static final String JOIN_BOOKING_VEHICLE_SYNTHESIS = "bookings INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id"
            + " LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = synthesis.synthesis_vehicle_id";

    /**
     * Parking is joined by name (bookings_startParking equals parkings_name), not by id, so
     * renaming a parking breaks the link for existing bookings.
     */
    private static final String JOIN_BOOKING_PARKING = "bookings INNER JOIN parkings ON bookings.bookings_startParking = parkings.parkings_name";

    /**
     * Both inner joins must match, so a booking appears only if its start parking name and its
     * vehicle id both resolve.
     */
    private static final String JOIN_BOOKING_PARKING_VEHICLE = "bookings INNER JOIN parkings ON bookings.bookings_startParking = parkings.parkings_name"
            + " INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id";

    /**
     * Same inner joins as the parking-vehicle join, plus the outer synthesis join. A booking can
     * therefore repeat once per synthesis row of its vehicle.
     */
    private static final String JOIN_BOOKING_PARKING_VEHICLE_SYNTHESIS = "bookings INNER JOIN parkings ON bookings.bookings_startParking = parkings.parkings_name"
            + " INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id"
            + " LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = synthesis.synthesis_vehicle_id";

    /**
     * Starts from synthesis, so the result has one row per synthesis row that has a matching
     * vehicle; synthesis rows without a vehicle are dropped.
     */
    private static final String JOIN_SYNTHESIS_VEHICLE = "synthesis INNER JOIN vehicle ON synthesis.synthesis_vehicle_id = vehicle._id";

    /**
     * Joins synthesis to bookings through the vehicle id rather than through synthesis_id_booking.
     * A booking therefore pairs with every synthesis row of its vehicle, whichever booking that
     * row refers to.
     */
    private static final String JOIN_BOOKING_SYNTHESIS = "bookings LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = synthesis.synthesis_vehicle_id";

    /**
     * all column will be returned for a Booking query + Vehicle query
     */
    private static final HashMap<String, String> mColumnMapBookingVehicle = new HashMap<String, String>() {

        // HashMap is Serializable, so this anonymous subclass declares its own serialVersionUID.
        // The double-brace initializer fills the map once, when the class loads, and the shown
        // code never changes it afterwards.
        private static final long serialVersionUID = -4786320441013817619L;

        {
            // Booking
            put("bookings_id", "bookings._id AS bookings_id");
            // Each key is a column name callers use, and each value is the SQL expression
            // SQLiteQueryBuilder puts in its place. The _id entry above is aliased because several
            // joined tables have an _id column, and an unqualified _id would be ambiguous. The
            // other entries are qualified with their table name.
            put("bookings_startdate", "bookings.bookings_startdate");
            put("bookings_startParking", "bookings.bookings_startParking");
            put("bookings_state", "bookings.bookings_state");
            put("bookings_id_ext", "bookings.bookings_id_ext");
            put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
            put("bookings_gpsLong", "bookings.bookings_gpsLong");
            put("bookings_gpsLat", "bookings.bookings_gpsLat");
            put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
            put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
            put("bookings_enddate", "bookings.bookings_enddate");
            put("bookings_actiondate", "bookings.bookings_actiondate");
            put("bookings_endParking", "bookings.bookings_endParking");
            put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
            put("bookings_position_details", "bookings.bookings_position_details");

            // Vehicle
            put("vehicle_id", "vehicle._id AS vehicle_id");
            // Vehicle's _id is aliased to vehicle_id in the line above for the same reason, so a
            // row can carry both bookings_id and vehicle_id.
            put("vehicle_brand", "vehicle.vehicle_brand");
            put("vehicle_model", "vehicle.vehicle_model");
            put("vehicle_name", "vehicle.vehicle_name");
            put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
            put("vehicle_type", "vehicle.vehicle_type");
            put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
            put("vehicle_vin", "vehicle.vehicle_vin");
            put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
            put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
            put("vehicle_plate", "vehicle.vehicle_plate");
            put("vehicle_class", "vehicle.vehicle_class");
            put("vehicle_state", "vehicle.vehicle_state");
            put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
            put("vehicle_mileage", "vehicle.vehicle_mileage");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_endParking", "vehicle.vehicle_endParking");
        }
    };

    /**
     * all column will be returned for a Booking query + Synthesis query
     */
    private static final HashMap<String, String> mColumnMapBookingSynthesis = new HashMap<String, String>() {

        // Column map for JOIN_BOOKING_SYNTHESIS; it holds booking and synthesis columns but no
        // vehicle columns, because that join string does not include the vehicle table.
        private static final long serialVersionUID = -4786320441013817619L;

        {
            // Booking
            put("bookings_id", "bookings._id AS bookings_id");
            // The booking entries are the same as in every other map that includes bookings, so a
            // new booking column must be added to each of those maps.
            put("bookings_startdate", "bookings.bookings_startdate");
            put("bookings_startParking", "bookings.bookings_startParking");
            put("bookings_state", "bookings.bookings_state");
            put("bookings_id_ext", "bookings.bookings_id_ext");
            put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
            put("bookings_gpsLong", "bookings.bookings_gpsLong");
            put("bookings_gpsLat", "bookings.bookings_gpsLat");
            put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
            put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
            put("bookings_enddate", "bookings.bookings_enddate");
            put("bookings_actiondate", "bookings.bookings_actiondate");
            put("bookings_endParking", "bookings.bookings_endParking");
            put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
            put("bookings_position_details", "bookings.bookings_position_details");

            // Synthesis
            put("synthesis_id", "synthesis._id AS synthesis_id");
            // Synthesis's _id is aliased in the entry above. Under the outer join it reads null
            // for a booking whose vehicle has no synthesis row.
            put("synthesis_date", "synthesis.synthesis_date");
            put("synthesis_state", "synthesis.synthesis_state");
            put("synthesis_operationCode", "synthesis.synthesis_operationCode");
            put("synthesis_operationState", "synthesis.synthesis_operationState");
            put("synthesis_mileageStart", "synthesis.synthesis_mileageStart");
            put("synthesis_mileageCurrent", "synthesis.synthesis_mileageCurrent");
            put("synthesis_isConnectedToLoader", "synthesis.synthesis_isConnectedToLoader");
            put("synthesis_batteryStart", "synthesis.synthesis_batteryStart");
            put("synthesis_batteryCurrent", "synthesis.synthesis_batteryCurrent");
            put("synthesis_batteryReload", "synthesis.synthesis_batteryReload");
            put("synthesis_nextMaintenanceRange", "synthesis.synthesis_nextMaintenanceRange");
            put("synthesis_malfunctionIndicatorLamp", "synthesis.synthesis_malfunctionIndicatorLamp");
            put("synthesis_checkEngineLamp", "synthesis.synthesis_checkEngineLamp");
            // synthesis_id_booking is returned as data only; none of the join strings uses it as a
            // join key.
            put("synthesis_id_booking", "synthesis.synthesis_id_booking");
            // synthesis_vehicle_id is the key the outer join matches against bookings_vehicle_id.
            put("synthesis_vehicle_id", "synthesis.synthesis_vehicle_id");
            put("synthesis_gpsLat", "synthesis.synthesis_gpsLat");
            put("synthesis_gpsLong", "synthesis.synthesis_gpsLong");
            put("synthesis_gpsCaptureDate", "synthesis.synthesis_gpsCaptureDate");
            put("synthesis_gpsAccuracy", "synthesis.synthesis_gpsAccuracy");
            put("synthesis_fuelUnit", "synthesis.synthesis_fuelUnit");

        }
    };

    /**
     * all column will be returned for a Booking query + Vehicle query + Synthesis query
     */
    private static final HashMap<String, String> mColumnMapBookingVehicleSynthesis = new HashMap<String, String>() {

        // Column map for both booking-vehicle-synthesis URIs; it is the union of the booking,
        // vehicle and synthesis entries used by the smaller maps.
        private static final long serialVersionUID = -4786320441013817619L;

        {
            // Booking
            put("bookings_id", "bookings._id AS bookings_id");
            put("bookings_startdate", "bookings.bookings_startdate");
            put("bookings_startParking", "bookings.bookings_startParking");
            put("bookings_state", "bookings.bookings_state");
            put("bookings_id_ext", "bookings.bookings_id_ext");
            put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
            put("bookings_gpsLong", "bookings.bookings_gpsLong");
            put("bookings_gpsLat", "bookings.bookings_gpsLat");
            put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
            put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
            put("bookings_enddate", "bookings.bookings_enddate");
            put("bookings_actiondate", "bookings.bookings_actiondate");
            put("bookings_endParking", "bookings.bookings_endParking");
            put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
            put("bookings_position_details", "bookings.bookings_position_details");

            // Vehicle
            put("vehicle_id", "vehicle._id AS vehicle_id");
            // Vehicle columns here come from the inner join, so they are never null because of a
            // missing vehicle row; only the synthesis columns below can be.
            put("vehicle_brand", "vehicle.vehicle_brand");
            put("vehicle_model", "vehicle.vehicle_model");
            put("vehicle_name", "vehicle.vehicle_name");
            put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
            put("vehicle_type", "vehicle.vehicle_type");
            put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
            put("vehicle_vin", "vehicle.vehicle_vin");
            put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
            put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
            put("vehicle_plate", "vehicle.vehicle_plate");
            put("vehicle_class", "vehicle.vehicle_class");
            put("vehicle_state", "vehicle.vehicle_state");
            put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
            put("vehicle_mileage", "vehicle.vehicle_mileage");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_endParking", "vehicle.vehicle_endParking");

            // Synthesis
            put("synthesis_id", "synthesis._id AS synthesis_id");
            // These synthesis columns come from the LEFT OUTER JOIN and are null when no synthesis
            // row matches.
            put("synthesis_date", "synthesis.synthesis_date");
            put("synthesis_state", "synthesis.synthesis_state");
            put("synthesis_operationCode", "synthesis.synthesis_operationCode");
            put("synthesis_operationState", "synthesis.synthesis_operationState");
            put("synthesis_mileageStart", "synthesis.synthesis_mileageStart");
            put("synthesis_mileageCurrent", "synthesis.synthesis_mileageCurrent");
            put("synthesis_isConnectedToLoader", "synthesis.synthesis_isConnectedToLoader");
            put("synthesis_batteryStart", "synthesis.synthesis_batteryStart");
            put("synthesis_batteryCurrent", "synthesis.synthesis_batteryCurrent");
            put("synthesis_batteryReload", "synthesis.synthesis_batteryReload");
            put("synthesis_nextMaintenanceRange", "synthesis.synthesis_nextMaintenanceRange");
            put("synthesis_malfunctionIndicatorLamp", "synthesis.synthesis_malfunctionIndicatorLamp");
            put("synthesis_checkEngineLamp", "synthesis.synthesis_checkEngineLamp");
            put("synthesis_id_booking", "synthesis.synthesis_id_booking");
            put("synthesis_vehicle_id", "synthesis.synthesis_vehicle_id");
            put("synthesis_gpsLat", "synthesis.synthesis_gpsLat");
            put("synthesis_gpsLong", "synthesis.synthesis_gpsLong");
            put("synthesis_gpsCaptureDate", "synthesis.synthesis_gpsCaptureDate");
            put("synthesis_gpsAccuracy", "synthesis.synthesis_gpsAccuracy");
            put("synthesis_fuelUnit", "synthesis.synthesis_fuelUnit");

        }
    };

    /**
     * all column will be returned for a vehicle query + synthesis query
     */
    private static final HashMap<String, String> mColumnMapSynthesisVehicle = new HashMap<String, String>() {

        // Column map for JOIN_SYNTHESIS_VEHICLE. It has no booking entries because that join
        // string does not include bookings.
        private static final long serialVersionUID = -4786320441013817619L;

        {
            // Vehicle
            put("vehicle_id", "vehicle._id AS vehicle_id");
            // Same vehicle entries as the other maps, listed in a slightly different order; the
            // order of entries in a HashMap has no effect.
            put("vehicle_brand", "vehicle.vehicle_brand");
            put("vehicle_model", "vehicle.vehicle_model");
            put("vehicle_name", "vehicle.vehicle_name");
            put("vehicle_type", "vehicle.vehicle_type");
            put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
            put("vehicle_vin", "vehicle.vehicle_vin");
            put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
            put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
            put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
            put("vehicle_plate", "vehicle.vehicle_plate");
            put("vehicle_class", "vehicle.vehicle_class");
            put("vehicle_state", "vehicle.vehicle_state");
            put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
            put("vehicle_mileage", "vehicle.vehicle_mileage");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_endParking", "vehicle.vehicle_endParking");

            // Synthesis
            put("synthesis_id", "synthesis._id AS synthesis_id");
            // Synthesis's _id is aliased above because vehicle also has _id.
            put("synthesis_date", "synthesis.synthesis_date");
            put("synthesis_state", "synthesis.synthesis_state");
            put("synthesis_operationCode", "synthesis.synthesis_operationCode");
            put("synthesis_operationState", "synthesis.synthesis_operationState");
            put("synthesis_mileageStart", "synthesis.synthesis_mileageStart");
            put("synthesis_mileageCurrent", "synthesis.synthesis_mileageCurrent");
            put("synthesis_isConnectedToLoader", "synthesis.synthesis_isConnectedToLoader");
            put("synthesis_batteryStart", "synthesis.synthesis_batteryStart");
            put("synthesis_batteryCurrent", "synthesis.synthesis_batteryCurrent");
            put("synthesis_batteryReload", "synthesis.synthesis_batteryReload");
            put("synthesis_nextMaintenanceRange", "synthesis.synthesis_nextMaintenanceRange");
            put("synthesis_malfunctionIndicatorLamp", "synthesis.synthesis_malfunctionIndicatorLamp");
            put("synthesis_checkEngineLamp", "synthesis.synthesis_checkEngineLamp");
            put("synthesis_id_booking", "synthesis.synthesis_id_booking");
            put("synthesis_vehicle_id", "synthesis.synthesis_vehicle_id");
            put("synthesis_gpsLat", "synthesis.synthesis_gpsLat");
            put("synthesis_gpsLong", "synthesis.synthesis_gpsLong");
            put("synthesis_gpsCaptureDate", "synthesis.synthesis_gpsCaptureDate");
            put("synthesis_gpsAccuracy", "synthesis.synthesis_gpsAccuracy");
            put("synthesis_fuelUnit", "synthesis.synthesis_fuelUnit");
        }
    };

    /**
     * all column will be returned for a Booking query + Parking query
     */
    private static final HashMap<String, String> mColumnMapBookingParking = new HashMap<String, String>() {

        // Column map for JOIN_BOOKING_PARKING: booking entries plus the four parking columns.
        private static final long serialVersionUID = -4786320441013817619L;

        {
            // Booking
            put("bookings_id", "bookings._id AS bookings_id");
            put("bookings_startdate", "bookings.bookings_startdate");
            put("bookings_startParking", "bookings.bookings_startParking");
            put("bookings_state", "bookings.bookings_state");
            put("bookings_id_ext", "bookings.bookings_id_ext");
            put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
            put("bookings_gpsLong", "bookings.bookings_gpsLong");
            put("bookings_gpsLat", "bookings.bookings_gpsLat");
            put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
            put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
            put("bookings_enddate", "bookings.bookings_enddate");
            put("bookings_actiondate", "bookings.bookings_actiondate");
            put("bookings_endParking", "bookings.bookings_endParking");
            put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
            put("bookings_position_details", "bookings.bookings_position_details");

            // Parking
            put("parkings_id", "parkings._id AS parkings_id");
            // Parking's _id is aliased in the entry above. parkings_name equals
            // bookings_startParking in every row, because that is the join condition.
            put("parkings_name", "parkings.parkings_name");
            put("parkings_gpsLong", "parkings.parkings_gpsLong");
            put("parkings_gpsLat", "parkings.parkings_gpsLat");
        }
    };

    /**
     * all column will be returned for a Booking query + Parking query + vehicle query
     */
    private static final HashMap<String, String> mColumnMapBookingParkingVehicle = new HashMap<String, String>() {

        // Column map for the booking-parking-vehicle join: booking, parking and vehicle entries,
        // without synthesis.
        private static final long serialVersionUID = -4786320441013817619L;

        {
            // Booking
            put("bookings_id", "bookings._id AS bookings_id");
            put("bookings_startdate", "bookings.bookings_startdate");
            put("bookings_startParking", "bookings.bookings_startParking");
            put("bookings_state", "bookings.bookings_state");
            put("bookings_id_ext", "bookings.bookings_id_ext");
            put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
            put("bookings_gpsLong", "bookings.bookings_gpsLong");
            put("bookings_gpsLat", "bookings.bookings_gpsLat");
            put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
            put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
            put("bookings_enddate", "bookings.bookings_enddate");
            put("bookings_actiondate", "bookings.bookings_actiondate");
            put("bookings_endParking", "bookings.bookings_endParking");
            put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
            put("bookings_position_details", "bookings.bookings_position_details");

            // Parking
            put("parkings_id", "parkings._id AS parkings_id");
            // parkings_name always matches the booking's start parking, never its end parking,
            // because the join condition uses bookings_startParking only.
            put("parkings_name", "parkings.parkings_name");
            put("parkings_gpsLong", "parkings.parkings_gpsLong");
            put("parkings_gpsLat", "parkings.parkings_gpsLat");

            // Vehicle
            put("vehicle_id", "vehicle._id AS vehicle_id");
            put("vehicle_brand", "vehicle.vehicle_brand");
            put("vehicle_model", "vehicle.vehicle_model");
            put("vehicle_name", "vehicle.vehicle_name");
            put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
            put("vehicle_type", "vehicle.vehicle_type");
            put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
            put("vehicle_vin", "vehicle.vehicle_vin");
            put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
            put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
            put("vehicle_plate", "vehicle.vehicle_plate");
            put("vehicle_class", "vehicle.vehicle_class");
            put("vehicle_state", "vehicle.vehicle_state");
            put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
            put("vehicle_mileage", "vehicle.vehicle_mileage");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_endParking", "vehicle.vehicle_endParking");
        }
    };

    /**
     * all column will be returned for a Booking query + parking query + vehicle query + synthesis query
     */
    private static final HashMap<String, String> mColumnMapBookingParkingVehicleSynthesis = new HashMap<String, String>() {

        // Column map for the four-table join; it combines every booking, parking, vehicle and
        // synthesis entry used in the smaller maps.
        private static final long serialVersionUID = -4786320441013817619L;

        {
            // Booking
            put("bookings_id", "bookings._id AS bookings_id");
            put("bookings_startdate", "bookings.bookings_startdate");
            put("bookings_startParking", "bookings.bookings_startParking");
            put("bookings_state", "bookings.bookings_state");
            put("bookings_id_ext", "bookings.bookings_id_ext");
            put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
            put("bookings_gpsLong", "bookings.bookings_gpsLong");
            put("bookings_gpsLat", "bookings.bookings_gpsLat");
            put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
            put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
            put("bookings_enddate", "bookings.bookings_enddate");
            put("bookings_actiondate", "bookings.bookings_actiondate");
            put("bookings_endParking", "bookings.bookings_endParking");
            put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
            put("bookings_position_details", "bookings.bookings_position_details");

            // Parking
            put("parkings_id", "parkings._id AS parkings_id");
            put("parkings_name", "parkings.parkings_name");
            put("parkings_gpsLong", "parkings.parkings_gpsLong");
            put("parkings_gpsLat", "parkings.parkings_gpsLat");

            // Vehicle
            put("vehicle_id", "vehicle._id AS vehicle_id");
            put("vehicle_brand", "vehicle.vehicle_brand");
            put("vehicle_model", "vehicle.vehicle_model");
            put("vehicle_name", "vehicle.vehicle_name");
            put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
            put("vehicle_type", "vehicle.vehicle_type");
            put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
            put("vehicle_vin", "vehicle.vehicle_vin");
            put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
            put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
            put("vehicle_plate", "vehicle.vehicle_plate");
            put("vehicle_class", "vehicle.vehicle_class");
            put("vehicle_state", "vehicle.vehicle_state");
            put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
            put("vehicle_mileage", "vehicle.vehicle_mileage");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_startParking", "vehicle.vehicle_startParking");
            put("vehicle_endParking", "vehicle.vehicle_endParking");

            // Synthesis
            put("synthesis_id", "synthesis._id AS synthesis_id");
            // Under this join these synthesis entries can be null, while the parking and vehicle
            // entries cannot, because those come from inner joins.
            put("synthesis_date", "synthesis.synthesis_date");
            put("synthesis_state", "synthesis.synthesis_state");
            put("synthesis_operationCode", "synthesis.synthesis_operationCode");
            put("synthesis_operationState", "synthesis.synthesis_operationState");
            put("synthesis_mileageStart", "synthesis.synthesis_mileageStart");
            put("synthesis_mileageCurrent", "synthesis.synthesis_mileageCurrent");
            put("synthesis_isConnectedToLoader", "synthesis.synthesis_isConnectedToLoader");
            put("synthesis_batteryStart", "synthesis.synthesis_batteryStart");
            put("synthesis_batteryCurrent", "synthesis.synthesis_batteryCurrent");
            put("synthesis_batteryReload", "synthesis.synthesis_batteryReload");
            put("synthesis_nextMaintenanceRange", "synthesis.synthesis_nextMaintenanceRange");
            put("synthesis_malfunctionIndicatorLamp", "synthesis.synthesis_malfunctionIndicatorLamp");
            put("synthesis_checkEngineLamp", "synthesis.synthesis_checkEngineLamp");
            put("synthesis_id_booking", "synthesis.synthesis_id_booking");
            put("synthesis_vehicle_id", "synthesis.synthesis_vehicle_id");
            put("synthesis_gpsLat", "synthesis.synthesis_gpsLat");
            put("synthesis_gpsLong", "synthesis.synthesis_gpsLong");
            put("synthesis_gpsCaptureDate", "synthesis.synthesis_gpsCaptureDate");
            put("synthesis_gpsAccuracy", "synthesis.synthesis_gpsAccuracy");
            put("synthesis_fuelUnit", "synthesis.synthesis_fuelUnit");

        }
    };

    // //////////////////////////
    //
    // MEMBERS
    //
    // /////////////////////////
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // Helper for DB access
    private CarControlDBQueries dbQueries;

    // / Initialize matching URI
    static {
        // deviceToken URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "token", URI_TOKEN);

        // Booking URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking", URI_BOOKING);
        // "#" matches only a segment of digits, so "booking/12" matches here while "booking/abc"
        // gets NO_MATCH.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking/#", URI_BOOKING_BY_ID);
        // next_booking and list_of_bookings map to fixed state filters in query, and act as
        // aliases of "booking" in update, insert and delete.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "next_booking", URI_NEXTBOOKING);
        // insert appends the new row id to this URI, for example ".../list_of_bookings/8".
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "list_of_bookings", URI_LISTOFBOOKINGS);
        // The state is the second path segment. For ".../booking_by_state/2", getPathSegments()
        // returns ["booking_by_state", "2"] and get(1) gives "2".
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_by_state/#", URI_BOOKING_BY_STATE);

        // Report URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "report", URI_REPORT);
        // Report URIs: the plain form is used for query, insert and delete, and the id form for
        // single-row query and update.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "report_by_state/#", URI_REPORT_BY_STATE);
        // ContentUris.parseId reads the trailing digits of a URI like ".../report/7" as the id 7.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "report/#", URI_REPORT_BY_ID);

        // Visual report URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "visualreport", URI_VISUALREPORT);
        // The id pattern is registered, but query, update and delete handle only the plain and
        // by-state visual report forms.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "visualreport/#", URI_VISUALREPORT_BY_ID);
        // The state segment is bound as text to the visual report state column.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "visualreport_by_state/#", URI_VISUALREPORT_BY_STATE);

        // Synthesis URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "synthesis", URI_SYNTHESIS);
        // The id form is used by update, through updateSynthesisById.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "synthesis/#", URI_SYNTHESIS_BY_ID);
        // The synthesis by-state filter uses the same get(1) segment logic as bookings.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "synthesis_by_state/#", URI_SYNTHESIS_BY_STATE);

        // Parking URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "parking", URI_PARKING);
        // A parking id URI matches and getType answers for it, but no other method has a case for
        // it.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "parking/#", URI_PARKING_BY_ID);
        // The numeric segment is compared with the parking name column.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "parking_by_name_by_state/#", URI_PARKING_BY_NAME);

        // SharedKey URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "keyshared", URI_SHARED_KEY);
        // Shared key URIs: query, insert and delete use the plain form, and getType answers for
        // both forms.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "keyshared/#", URI_SHARED_KEY_BY_ID);

        // CustomerInfo URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "customerinfo", URI_CUSTOMERINFO);
        // The customer info id form supports query and update; the id comes from parseId.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "customerinfo/#", URI_CUSTOMERINFO_BY_ID);

        // Vehicle URI matching
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "vehicle", URI_VEHICLE);
        // The vehicle state URI uses the path "vehicle_state", not "vehicle_by_state" like the
        // other state patterns.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "vehicle_state/#", URI_VEHICLE_BY_STATE);

        // Group Booking_vehicle
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_vehicle", URI_GROUP_BOOKING_VEHICLE);
        // The booking state goes into the numeric segment, for example
        // ".../booking_vehicle_by_booking_state/3".
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_vehicle_by_booking_state/#",
                URI_GROUP_BOOKING_VEHICLE_BY_BOOKING_STATE);

        // Group Booking_vehicle_synthesis
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_vehicle_synthesis", URI_GROUP_BOOKING_VEHICLE_SYNTHESIS);
        // Selects the vehicle-synthesis join filtered by booking state.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_vehicle_synthesis_by_booking_state/#",
                URI_GROUP_BOOKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE);

        // Group Booking_parking_vehicle
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_parking_vehicle", URI_GROUP_BOOKING_PARKING_VEHICLE);
        // Selects the parking-vehicle join filtered by booking state.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_parking_vehicle_by_booking_state/#",
                URI_GROUP_BOOKING_PARKING_VEHICLE_BY_BOOKING_STATE);

        // Group Booking_parking
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_parking", URI_GROUP_BOOKING_PARKING);
        // Selects the parking join filtered by booking state.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_parking_by_booking_state/#",
                URI_GROUP_BOOKING_PARKING_BY_BOOKING_STATE);

        // Group Booking_parking_vehicle_synthesis
        sUriMatcher
                .addURI(CarControlContract.AUTHORITY, "booking_parking_vehicle_synthesis", URI_GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS);
        // Selects the four-table join filtered by booking state.
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_parking_vehicle_synthesis_by_booking_state/#",
                URI_GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE);

        // Group Booking_synthesis
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "booking_synthesis", URI_GROUP_BOOKING_SYNTHESIS);

        // Group NextBooking /vehicle
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "nextbooking_vehicle", URI_GROUP_NEXTBOOKING_VEHICLE);

        // Group Synthesis / vehicle
        sUriMatcher.addURI(CarControlContract.AUTHORITY, "synthesis_vehicle", URI_GROUP_SYNTHESIS_VEHICLE);
    }


    // /////////////////////////////////////////////////////////////
    //
    // Methods
    //
    // /////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        // Unmatched URIs give UriMatcher.NO_MATCH (-1), which has no case and falls to default.
        final int match = sUriMatcher.match(uri);
        // Every case below assigns mimeType or throws, so it is always set when the method
        // returns.
        String mimeType;

        // "dir" types describe URIs that may return many rows and "item" types describe a single
        // row. Matched codes without a case here, such as the by-state and group codes, throw as
        // well.
        switch (match) {
            // Booking case
            case URI_BOOKING:
            // next_booking and list_of_bookings report the same directory type as "booking", since
            // they read the same table.
            case URI_NEXTBOOKING:
            case URI_LISTOFBOOKINGS:
                // All booking URIs share one subtype and differ only in the dir or item prefix.
                mimeType = "vnd.android.cursor.dir/vnd.continental.booking";
                break;
            // Item type for "booking/#". Among the CRUD methods, getType is the only one with a
            // case for this code.
            case URI_BOOKING_BY_ID:
                mimeType = "vnd.android.cursor.item/vnd.continental.booking";
                break;
            // Synthesis case
            case URI_SYNTHESIS:
                mimeType = "vnd.android.cursor.dir/vnd.continental.synthesis";
                break;
            case URI_SYNTHESIS_BY_ID:
                mimeType = "vnd.android.cursor.item/vnd.continental.synthesis";
                break;
            // Report case
            case URI_REPORT:
                mimeType = "vnd.android.cursor.dir/vnd.continental.report";
                break;
            case URI_REPORT_BY_ID:
                mimeType = "vnd.android.cursor.item/vnd.continental.report";
                break;
            // Visual report case
            case URI_VISUALREPORT:
                mimeType = "vnd.android.cursor.dir/vnd.continental.visualreport";
                break;
            case URI_VISUALREPORT_BY_ID:
                mimeType = "vnd.android.cursor.item/vnd.continental.visualreport";
                break;
            // Parking case
            case URI_PARKING:
                mimeType = "vnd.android.cursor.dir/vnd.continental.parking";
                break;
            case URI_PARKING_BY_ID:
                mimeType = "vnd.android.cursor.item/vnd.continental.parking";
                break;
            // SharedKey case
            case URI_SHARED_KEY:
                mimeType = "vnd.android.cursor.dir/vnd.continental.keyshared";
                break;
            case URI_SHARED_KEY_BY_ID:
                mimeType = "vnd.android.cursor.item/vnd.continental.keyshared";
                break;
            // CustomerInfo case
            case URI_CUSTOMERINFO:
                // Both customer info codes report the item type.
                mimeType = "vnd.android.cursor.item/vnd.continental.customerinfo";
                break;
            case URI_CUSTOMERINFO_BY_ID:
                mimeType = "vnd.android.cursor.item/vnd.continental.customerinfo";
                break;
            // Vehicle case
            case URI_VEHICLE:
                // Vehicle reports the item type even for the plain URI.
                mimeType = "vnd.android.cursor.item/vnd.continental.vehicle";
                break;
            // Token reports a directory type.
            case URI_TOKEN:
                mimeType = "vnd.android.cursor.dir/vnd.continental.token";
                break;
            // Throwing here stops callers such as ContentResolver.getType from receiving a null
            // type for an unknown URI.
            default:
                throw new IllegalArgumentException("UnknownMethod URI" + uri);
        }
        // The returned type is the one assigned by the matching case.
        return mimeType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // The helper is built with the provider's context. The CRUD methods use dbQueries without
        // a null check, so they depend on onCreate having run first, which the Android framework
        // ensures.
        dbQueries = new CarControlDBQueries(getContext());
        // Returning true tells the framework the provider loaded.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query builder to build query for joining
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // result Cursor
        Cursor cursor = null;

        // Match the URI to define query
        final int matchUri = sUriMatcher.match(uri);
        // Each case either assigns cursor or throws, so the setNotificationUri call at the end
        // never runs on a skipped assignment.
        switch (matchUri) {
        // Booking query
            case URI_BOOKING:
                // The plain booking URI passes every caller argument through unchanged.
                cursor = dbQueries.getBookings(projection, selection, selectionArgs, sortOrder);
                break;
            // For next_booking the caller's projection, selection, arguments and sort order are
            // all replaced. The five "?" placeholders are bound in order to the five state
            // constants, and a row matches if its state equals any one of them.
            case URI_NEXTBOOKING:
                // bookings in any of the upcoming or ongoing states
                cursor = dbQueries.getBookings(null, CarControlContract.BOOKING_STATE
                        + " = ? OR " + CarControlContract.BOOKING_STATE
                        + " = ? OR " + CarControlContract.BOOKING_STATE
                        + " = ? OR " + CarControlContract.BOOKING_STATE
                        + " = ? OR " + CarControlContract.BOOKING_STATE + " = ?",
                        new String[] {
                                Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_CONTISERVER),
                                Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS),
                                Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_FINISHED),
                                Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_FAILEDEND),
                                Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_FAILEDFETCHKEY)
                        }, null);
                // The sort order passed above is null, so the row order is whatever getBookings
                // produces without one.
                break;
            // The caller's selection and arguments are replaced by a single state test, but the
            // caller's sortOrder is kept.
            case URI_LISTOFBOOKINGS:
                // The projection is forced to null here, so the caller's projection is ignored.
                cursor = dbQueries.getBookings(null, CarControlContract.BOOKING_STATE + " = ?",
                        new String[] { Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_CLIENTSERVER) }, sortOrder);
                break;
            // The caller's selection and arguments are dropped and replaced by the state filter
            // from the path; projection and sortOrder are passed through.
            case URI_BOOKING_BY_STATE:
                // The "#" in the registered pattern means segment 1 always exists and contains
                // only digits when this case is reached.
                final List<String> pathSegments = uri.getPathSegments();
                // The segment is bound as an argument rather than concatenated into the SQL; "= ?"
                // with no space before "=" is still valid SQL.
                cursor = dbQueries.getBookings(projection, CarControlContract.BOOKING_STATE + "= ?",
                        new String[] { pathSegments.get(1) }, sortOrder);
                break;

            // Report query
            case URI_REPORT:
                // The plain report URI passes all caller arguments through.
                cursor = dbQueries.getReports(projection, selection, selectionArgs, sortOrder);
                break;
            // The report id form returns the single row identified by the URI.
            case URI_REPORT_BY_ID:
                // parseId uses the last segment, for example 7 for ".../report/7"; a digit string
                // too long for a long makes it throw NumberFormatException.
                final long reportId = ContentUris.parseId(uri);
                // Only the projection is forwarded; selection, arguments and sortOrder are ignored
                // for a single-row read.
                cursor = dbQueries.getOneReport(reportId, projection);
                break;
            // Same pattern as the booking by-state case, applied to the report state column.
            case URI_REPORT_BY_STATE:
                final List<String> pathSegmentReport = uri.getPathSegments();
                cursor = dbQueries.getReports(projection, CarControlContract.REPORT_STATE + "= ?",
                        new String[] { pathSegmentReport.get(1) }, sortOrder);
                break;

            // Visual report query
            case URI_VISUALREPORT:
                // The plain visual report URI passes everything through.
                cursor = dbQueries.getVisualReport(projection, selection, selectionArgs, sortOrder);
                break;
            // The state segment replaces any caller selection.
            case URI_VISUALREPORT_BY_STATE:
                final List<String> pathSegmentVisualReport = uri.getPathSegments();
                cursor = dbQueries.getVisualReport(projection, CarControlContract.VISUALREPORT_STATE + "= ?",
                        new String[] { pathSegmentVisualReport.get(1) }, sortOrder);
                break;

            // Synthesis query
            case URI_SYNTHESIS:
                // The plain synthesis URI passes everything through.
                cursor = dbQueries.getSynthesis(projection, selection, selectionArgs, sortOrder);
                break;
            // The state segment replaces any caller selection.
            case URI_SYNTHESIS_BY_STATE:
                final List<String> pathSegmentSynthesis = uri.getPathSegments();
                cursor = dbQueries.getSynthesis(projection, CarControlContract.SYNTHESIS_STATE + "= ?",
                        new String[] { pathSegmentSynthesis.get(1) }, sortOrder);
                break;

            // Parking query
            case URI_PARKING:
                // The plain parking URI passes everything through.
                cursor = dbQueries.getParkings(projection, selection, selectionArgs, sortOrder);
                break;
            // The segment is matched against PARKING_NAME, not a state column, despite the pattern
            // name; the caller's selection is dropped.
            case URI_PARKING_BY_NAME:
                final List<String> pathSegmentParking = uri.getPathSegments();
                cursor = dbQueries.getParkings(projection, CarControlContract.PARKING_NAME + "= ?",
                        new String[] { pathSegmentParking.get(1) }, sortOrder);
                break;

            // SharedKeys query
            case URI_SHARED_KEY:
                // Only the plain shared key form is handled in query.
                cursor = dbQueries.getSharedKeys(projection, selection, selectionArgs, sortOrder);
                break;

            // CustomerInfo query
            case URI_CUSTOMERINFO:
                // The plain customer info URI passes everything through.
                cursor = dbQueries.getCustomerInfo(projection, selection, selectionArgs, sortOrder);
                break;
            // The id comes from the URI and replaces the caller's selection.
            case URI_CUSTOMERINFO_BY_ID:
                // For ".../customerinfo/5" this gives 5, which is bound below as the text "5".
                final long customerInfoId = ContentUris.parseId(uri);
                // The sort order is forced to null; a single id match returns at most one row as
                // long as the id column is unique.
                cursor = dbQueries.getCustomerInfo(projection, CarControlContract.CUSTOMERINFO_ID + " = ?",
                        new String[] { Long.toString(customerInfoId) }, null);
                break;

            // Vehicle Query
            case URI_VEHICLE:
                // The plain vehicle URI passes everything through.
                cursor = dbQueries.getVehicles(projection, selection, selectionArgs, sortOrder);
                break;
            // The vehicle state segment replaces any caller selection.
            case URI_VEHICLE_BY_STATE:
                final List<String> pathSegmentVehicle = uri.getPathSegments();
                cursor = dbQueries.getVehicles(projection, CarControlContract.VEHICLE_STATE + "= ?",
                        new String[] { pathSegmentVehicle.get(1) }, sortOrder);
                break;

            // Token query
            case URI_TOKEN:
                // Token reads pass all caller arguments through.
                cursor = dbQueries.getToken(projection, selection, selectionArgs, sortOrder);
                break;

            // Joins between tables

            // Booking join Vehicle
            case URI_GROUP_BOOKING_VEHICLE:
                // Join cases do not forward the caller's projection to getJoinMethod. The columns
                // come from the builder and its projection map.
                qb.setTables(JOIN_BOOKING_VEHICLE);
                // Once a projection map is set, SQLiteQueryBuilder translates requested column
                // names through it and rejects names not in it.
                qb.setProjectionMap(mColumnMapBookingVehicle);
                // The caller's selection and arguments apply to the joined rows, so a column must
                // be named in a way that is unambiguous across the joined tables.
                cursor = dbQueries.getJoinMethod(qb, selection, selectionArgs, sortOrder);
                break;
            // Joined booking-vehicle rows limited to one booking state taken from the URI.
            case URI_GROUP_BOOKING_VEHICLE_BY_BOOKING_STATE:
                final List<String> pathSegmentBookingVehicle = uri.getPathSegments();

                // The builder is new for each query call, so the tables, map and where set here
                // never leak into another request.
                qb.setTables(JOIN_BOOKING_VEHICLE);
                qb.setProjectionMap(mColumnMapBookingVehicle);
                // appendWhere wraps this clause in parentheses and SQLiteQueryBuilder ANDs it with
                // the caller's selection. For example, "/booking_vehicle_by_booking_state/2" with
                // selection "vehicle_class = ?" and args ["A"] gives args ["2","A"].
                qb.appendWhere(CarControlContract.BOOKING_STATE + "= ?");
                // The path value binds the appended where, which comes first in the SQL, so it goes
                // before any caller-supplied arguments. A null selectionArgs is accepted.
                final String[] bookingVehicleArgs = DatabaseUtils.appendSelectionArgs(new String[] { pathSegmentBookingVehicle.get(1) },
                        selectionArgs);

                // The combined array is passed instead of the raw selectionArgs, so the
                // placeholders and values stay aligned.
                cursor = dbQueries.getJoinMethod(qb, selection, bookingVehicleArgs, sortOrder);
                break;

            // Booking join Synthesis
            case URI_GROUP_BOOKING_SYNTHESIS:
                // The caller's selection and arguments pass through unchanged.
                qb.setTables(JOIN_BOOKING_SYNTHESIS);
                qb.setProjectionMap(mColumnMapBookingSynthesis);
                cursor = dbQueries.getJoinMethod(qb, selection, selectionArgs, sortOrder);
                break;
            // Same prefix-argument pattern as the booking-vehicle state case, applied to the
            // booking-synthesis join.
            case URI_GROUP_BOOKING_SYNTHESIS_BY_BOOKING_STATE:
                final List<String> pathSegmentBookingSynthesis = uri.getPathSegments();

                // Table and column map must stay paired: this map holds no vehicle columns because
                // this join has no vehicle table.
                qb.setTables(JOIN_BOOKING_SYNTHESIS);
                qb.setProjectionMap(mColumnMapBookingSynthesis);
                qb.appendWhere(CarControlContract.BOOKING_STATE + "= ?");
                // The path state is first in the argument array because the appended where is
                // first in the final SQL.
                final String[] bookingSynthesisArgs = DatabaseUtils.appendSelectionArgs(new String[] { pathSegmentBookingSynthesis.get(1) },
                        selectionArgs);

                cursor = dbQueries.getJoinMethod(qb, selection, bookingSynthesisArgs, sortOrder);
                break;

            // Booking join Vehicle join Synthesis
            case URI_GROUP_BOOKING_VEHICLE_SYNTHESIS:
                // Booking-vehicle-synthesis join with the caller's filter only.
                qb.setTables(JOIN_BOOKING_VEHICLE_SYNTHESIS);
                qb.setProjectionMap(mColumnMapBookingVehicleSynthesis);
                cursor = dbQueries.getJoinMethod(qb, selection, selectionArgs, sortOrder);
                break;
            // Booking-vehicle-synthesis join plus a booking state filter from the URI.
            case URI_GROUP_BOOKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE:
                final List<String> pathSegmentBookingVehicleSynthesis = uri.getPathSegments();

                // Because the synthesis side is an outer join, the state filter on bookings does
                // not remove bookings whose vehicle has no synthesis row.
                qb.setTables(JOIN_BOOKING_VEHICLE_SYNTHESIS);
                qb.setProjectionMap(mColumnMapBookingVehicleSynthesis);
                qb.appendWhere(CarControlContract.BOOKING_STATE + "= ?");
                final String[] bookingVehicleSynthesisArgs = DatabaseUtils.appendSelectionArgs(new String[] { pathSegmentBookingVehicleSynthesis.get(1) },
                        selectionArgs);

                cursor = dbQueries.getJoinMethod(qb, selection, bookingVehicleSynthesisArgs, sortOrder);
                break;

            // Booking join Parking join Vehicle
            case URI_GROUP_BOOKING_PARKING_VEHICLE:
                // Booking-parking-vehicle join with the caller's filter only.
                qb.setTables(JOIN_BOOKING_PARKING_VEHICLE);
                qb.setProjectionMap(mColumnMapBookingParkingVehicle);
                cursor = dbQueries.getJoinMethod(qb, selection, selectionArgs, sortOrder);
                break;
            // Booking-parking-vehicle join plus a booking state filter from the URI.
            case URI_GROUP_BOOKING_PARKING_VEHICLE_BY_BOOKING_STATE:
                final List<String> pathSegmentBookingParkingVehicle = uri.getPathSegments();

                qb.setTables(JOIN_BOOKING_PARKING_VEHICLE);
                qb.setProjectionMap(mColumnMapBookingParkingVehicle);
                qb.appendWhere(CarControlContract.BOOKING_STATE + "= ?");
                final String[] bookingParkingVehicleArgs = DatabaseUtils.appendSelectionArgs(new String[] { pathSegmentBookingParkingVehicle.get(1) },
                        selectionArgs);

                cursor = dbQueries.getJoinMethod(qb, selection, bookingParkingVehicleArgs, sortOrder);
                break;

            // Booking join Parking
            case URI_GROUP_BOOKING_PARKING:
                // Booking-parking join with the caller's filter only.
                qb.setTables(JOIN_BOOKING_PARKING);
                qb.setProjectionMap(mColumnMapBookingParking);
                cursor = dbQueries.getJoinMethod(qb, selection, selectionArgs, sortOrder);
                break;
            // Booking-parking join plus a booking state filter from the URI.
            case URI_GROUP_BOOKING_PARKING_BY_BOOKING_STATE:
                final List<String> pathSegmentBookingParking = uri.getPathSegments();

                qb.setTables(JOIN_BOOKING_PARKING);
                qb.setProjectionMap(mColumnMapBookingParking);
                qb.appendWhere(CarControlContract.BOOKING_STATE + "= ?");
                final String[] bookingParkingArgs = DatabaseUtils.appendSelectionArgs(new String[] { pathSegmentBookingParking.get(1) },
                        selectionArgs);

                cursor = dbQueries.getJoinMethod(qb, selection, bookingParkingArgs, sortOrder);
                break;

            // Booking join Parking join Vehicle join Synthesis
            case URI_GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS:
                // Four-table join with the caller's filter only.
                qb.setTables(JOIN_BOOKING_PARKING_VEHICLE_SYNTHESIS);
                qb.setProjectionMap(mColumnMapBookingParkingVehicleSynthesis);
                cursor = dbQueries.getJoinMethod(qb, selection, selectionArgs, sortOrder);
                break;
            // Four-table join plus a booking state filter from the URI.
            case URI_GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE:
                final List<String> pathSegmentBookingParkingVehicleSynthesis = uri.getPathSegments();

                qb.setTables(JOIN_BOOKING_PARKING_VEHICLE_SYNTHESIS);
                qb.setProjectionMap(mColumnMapBookingParkingVehicleSynthesis);
                qb.appendWhere(CarControlContract.BOOKING_STATE + "= ?");
                final String[] bookingParkingVehicleSynthesisArgs = DatabaseUtils.appendSelectionArgs(new String[] { pathSegmentBookingParkingVehicleSynthesis.get(1) },
                        selectionArgs);

                cursor = dbQueries.getJoinMethod(qb, selection, bookingParkingVehicleSynthesisArgs, sortOrder);
                break;

            // Next booking join Vehicle
            case URI_GROUP_NEXTBOOKING_VEHICLE:
                // The path segments are read here but the filter below uses only fixed constants,
                // so no part of the URI affects the result.
                final List<String> pathSegmentNextBookingVehicle = uri.getPathSegments();

                // Reuses the booking-vehicle join and map; only the where clause differs from the
                // plain group case.
                qb.setTables(JOIN_BOOKING_VEHICLE);
                qb.setProjectionMap(mColumnMapBookingVehicle);
                // The builder puts the appended where in parentheses, so the OR stays grouped. A
                // caller selection S gives "(state = ? OR state = ?) AND (S)", not "state = ? OR
                // (state = ? AND S)".
                qb.appendWhere(CarControlContract.BOOKING_STATE
                        + "= ? OR " + CarControlContract.BOOKING_STATE + " = ?");
                // The state values 3 and 1 come before any caller arguments, in that order.
                final String[] nextBookingVehicleArgs = DatabaseUtils.appendSelectionArgs(new String[] { Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS),
                                Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_CONTISERVER) }, selectionArgs);

                // The two state values lead the argument array so they bind the two placeholders
                // of the appended where before any caller placeholders.
                cursor = dbQueries.getJoinMethod(qb, selection, nextBookingVehicleArgs, sortOrder);
                break;

            // Synthesis join Vehicle
            case URI_GROUP_SYNTHESIS_VEHICLE:
                // Synthesis-vehicle join with the caller's filter only.
                qb.setTables(JOIN_SYNTHESIS_VEHICLE);
                qb.setProjectionMap(mColumnMapSynthesisVehicle);
                cursor = dbQueries.getJoinMethod(qb, selection, selectionArgs, sortOrder);
                break;
            // Unknown URIs and matched codes that query does not handle, such as the id forms of
            // booking, synthesis, parking and shared keys, end here.
            default:
                throw new IllegalArgumentException("UnknownMethod URI" + uri);
        }
        // Registering the request URI lets this cursor be told of notifyChange calls on that URI
        // or its descendants. A cursor from a join URI is not under "booking", so it does not hear
        // writes made through "booking".
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays 0 only if the helper reports no changed rows, because every non-default case
        // assigns it.
        int updatedItemCount = 0;

        // update supports a smaller set of URIs than query; by-state and join URIs have no case
        // and throw.
        switch (sUriMatcher.match(uri)) {
        // Booking update
            case URI_BOOKING:
            // next_booking and list_of_bookings are treated exactly like "booking" here; their
            // fixed state filters from query do not apply to updates.
            case URI_NEXTBOOKING:
            case URI_LISTOFBOOKINGS:
                // The caller's selection decides which bookings change; a null selection is passed
                // on as-is to the helper.
                updatedItemCount = dbQueries.updateBooking(values, selection, selectionArgs);
                break;
            // Synthesis update
            case URI_SYNTHESIS:
                // The caller's filter passes through for the plain synthesis URI.
                updatedItemCount = dbQueries.updateSynthesis(values, selection, selectionArgs);
                break;
            // The id form routes to a dedicated helper that takes the id instead of a selection.
            case URI_SYNTHESIS_BY_ID:
                // For ".../synthesis/4" this gives 4; any caller selection is ignored.
                final long synthesisId = ContentUris.parseId(uri);
                updatedItemCount = dbQueries.updateSynthesisById(values, synthesisId);
                break;
            // Report update
            case URI_REPORT_BY_ID:
                // For ".../report/9" the id is 9; only the id form of report supports update.
                final long reportId = ContentUris.parseId(uri);
                // The caller's selection and arguments are not used for report updates.
                updatedItemCount = dbQueries.updateReport(values, reportId);
                break;

            // Visual report update
            case URI_VISUALREPORT:
                // Only selectionArgs reach the helper and the selection string is dropped, so the
                // arguments must fit whatever clause updateVisualReport builds.
                updatedItemCount = dbQueries.updateVisualReport(values, selectionArgs);
                break;

            // Parking update
            case URI_PARKING:
                // The caller's filter passes through for parking updates.
                updatedItemCount = dbQueries.updateParking(values, selection, selectionArgs);
                break;

            // CustomerInfo case
            case URI_CUSTOMERINFO_BY_ID:
                // The URI id replaces the caller's selection; for ".../customerinfo/3" the update
                // targets the row whose id is 3.
                final long customerInfoId = ContentUris.parseId(uri);
                // The id is bound as text through a placeholder, as in the customer info query
                // case.
                updatedItemCount = dbQueries.updateCustomerInfo(values, CarControlContract.CUSTOMERINFO_ID + " = ?",
                        new String[] { Long.toString(customerInfoId) });
                break;
            // The plain customer info URI ignores the caller's selection and always targets the
            // row whose id is 1.
            case URI_CUSTOMERINFO:
                // The fixed row id 1 is the only row that the plain URI can update.
                final long defaultCustomerInfoId = 1L;
                updatedItemCount = dbQueries.updateCustomerInfo(values, CarControlContract.CUSTOMERINFO_ID + " = ?",
                        new String[] { Long.toString(defaultCustomerInfoId) });
                break;
            // Vehicle case
            case URI_VEHICLE:
                // The caller's filter passes through for vehicle updates.
                updatedItemCount = dbQueries.updateVehicle(values, selection, selectionArgs);
                break;
            // Token case
            case URI_TOKEN:
                // The caller's filter passes through for token updates.
                updatedItemCount = dbQueries.updateToken(values, selection, selectionArgs);
                break;
            // Unlike insert and delete, update throws for unmatched URIs instead of returning 0.
            default:
                throw new IllegalArgumentException("UnknownMethod URI" + uri);
        }

        // fire an notification on provider URI
        if (updatedItemCount > 0) {
            // Notification fires only when rows changed, and only on the request URI; observers of
            // other URIs, such as join URIs, are not notified.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // The count is exactly what the helper returned for the chosen case.
        return updatedItemCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null for URIs without a case, since the default branch does nothing.
        Uri returnUri = null;
        // Only plain table URIs are insertable; id, by-state and join URIs reach default.
        switch (sUriMatcher.match(uri)) {
            case URI_BOOKING:
            case URI_NEXTBOOKING:
            case URI_LISTOFBOOKINGS:
                // The new row id from the helper is appended to the request URI, so an insert
                // through "list_of_bookings" returns ".../list_of_bookings/<id>", not a "booking"
                // URI.
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertBooking(values));
                break;
            case URI_SYNTHESIS:
                // The returned URI, like ".../synthesis/<id>", matches the id pattern that update
                // accepts.
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertSynthesis(values));
                break;
            case URI_CUSTOMERINFO:
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertCustomerInfo(values));
                break;
            case URI_REPORT:
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertReport(values));
                break;
            case URI_VISUALREPORT:
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertVisualReport(values));
                break;
            case URI_PARKING:
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertParking(values));
                break;
            case URI_VEHICLE:
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertVehicle(values));
                break;
            case URI_SHARED_KEY:
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertSharedKeys(values));
                break;
            case URI_TOKEN:
                returnUri = ContentUris.withAppendedId(uri, dbQueries.insertToken(values));
                break;
            // An unmatched URI returns null without throwing, yet the notification below still
            // fires.
            default:
                break;
        }

        // Notifies on every call, even when no case matched or nothing was inserted; cursors
        // registered on this URI or its descendants are told to re-query.
        getContext().getContentResolver().notifyChange(uri, null);
        // Null means the URI had no insert case.
        return returnUri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for URIs without a case, since default does nothing.
        int deletedItemCount = 0;

        // Delete accepts only plain table URIs and never reads an id from the URI; a null
        // selection is handed to the helper unchanged.
        switch (sUriMatcher.match(uri)) {
        // Booking case
            case URI_BOOKING:
            case URI_NEXTBOOKING:
            case URI_LISTOFBOOKINGS:
                // The three booking URIs all delete from bookings using the caller's filter; the
                // fixed states used in query are not applied.
                deletedItemCount = (int) dbQueries.deleteBookings(selection, selectionArgs);
                break;
            // Synthesis case
            case URI_SYNTHESIS:
                deletedItemCount = (int) dbQueries.deleteSynthesis(selection, selectionArgs);
                break;
            case URI_REPORT:
                deletedItemCount = (int) dbQueries.deleteReports(selection, selectionArgs);
                break;
            case URI_PARKING:
                deletedItemCount = (int) dbQueries.deleteParkings(selection, selectionArgs);
                break;
            case URI_VISUALREPORT:
                deletedItemCount = (int) dbQueries.deleteVisualReports(selection, selectionArgs);
                break;
            // SharedKey case
            case URI_SHARED_KEY:
                deletedItemCount = (int) dbQueries.deleteSharedKeys(selection, selectionArgs);
                break;
            // CustomerInfo case
            case URI_CUSTOMERINFO:
                // Unlike update, the plain customer info URI here uses the caller's selection
                // rather than the fixed row id 1.
                deletedItemCount = (int) dbQueries.deleteCustomerInfo(selection, selectionArgs);
                break;
            // Vehicle case
            case URI_VEHICLE:
                deletedItemCount = (int) dbQueries.deleteVehicle(selection, selectionArgs);
                break;
            // Token case
            case URI_TOKEN:
                deletedItemCount = (int) dbQueries.deleteToken(selection, selectionArgs);
                break;
            // Unmatched URIs return 0 rather than throwing.
            default:
                break;
        }

        // Notifies on every call, including when nothing was deleted or the URI had no case.
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is the helper's count cast to int.
        return deletedItemCount;
    }

}
