package com.solraria.car.control.data.sql;

import android.net.Uri;
import android.provider.BaseColumns;

import com.solraria.car.control.tools.CustomizeLibrary;

/**
 * Final, so it cannot be subclassed; all members are static and are read through the class name,
 * so no instance is ever needed.
 */
public final class CarControlContract {
    /**
     * Not a compile-time constant, so its value is set when the class initializes, and the Uri
     * initializers read it in declaration order; it has to stay declared before them. Reading
     * AUTHORITY or any Uri field runs that initialization, which calls loadAuthority once. The
     * literal String and int fields below are compile-time constants that callers inline, so using
     * only those does not call it.
     */
    public static final String AUTHORITY = CustomizeLibrary.loadAuthority();

    /**Public Group booking vehicle uri*/
    public static final Uri GROUP_BOOKING_VEHICLE_URI = Uri.parse("content://" + AUTHORITY + "/booking_vehicle");

    /**Public Group next booking vehicle uri*/
    public static final Uri GROUP_NEXTBOOKING_VEHICLE_URI = Uri.parse("content://" + AUTHORITY + "/nextbooking_vehicle");

    /**Public Group booking vehicle uri by booking state*/
    public static final Uri GROUP_BOOKING_VEHICLE_BY_BOOKING_STATE_URI = Uri.parse("content://" + AUTHORITY + "/booking_vehicle_by_booking_state");

    /**Public Group booking vehicle synthesis uri*/
    public static final Uri GROUP_BOOKING_VEHICLE_SYNTHESIS_URI = Uri.parse("content://" + AUTHORITY + "/booking_vehicle_synthesis");

    /**Public Group booking vehicle synthesis uri by booking state*/
    public static final Uri GROUP_BOOKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE_URI = Uri.parse("content://" + AUTHORITY + "/booking_vehicle_synthesis_by_booking_state");

    /**Public Group booking parking vehicle uri*/
    public static final Uri GROUP_BOOKING_PARKING_VEHICLE_URI = Uri.parse("content://" + AUTHORITY + "/booking_parking_vehicle");

    /**Public Group booking parking vehicle uri by booking state*/
    public static final Uri GROUP_BOOKING_PARKING_VEHICLE_BY_BOOKING_STATE_URI = Uri.parse("content://" + AUTHORITY + "/booking_parking_vehicle_by_booking_state");

    /**Public Group booking parking vehicle synthesis uri*/
    public static final Uri GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_URI = Uri.parse("content://" + AUTHORITY + "/booking_parking_vehicle_synthesis");

    /**Public Group booking parking vehicle synthesis uri by booking state*/
    public static final Uri GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE_URI = Uri.parse("content://" + AUTHORITY + "/booking_parking_vehicle_synthesis_by_booking_state");

    /**Public Group booking parking uri*/
    public static final Uri GROUP_BOOKING_PARKING_URI = Uri.parse("content://" + AUTHORITY + "/booking_parking");

    /**Public Group booking parking uri by booking state*/
    public static final Uri GROUP_BOOKING_PARKING_BY_BOOKING_STATE_URI = Uri.parse("content://" + AUTHORITY + "/booking_parking_by_booking_state");

    /**Public Group booking synthesis uri*/
    public static final Uri GROUP_BOOKING_SYNTHESIS_URI = Uri.parse("content://" + AUTHORITY + "/booking_synthesis");

    /**Public Group synthesis vehicle uri*/
    public static final Uri GROUP_SYNTHESIS_VEHICLE_URI = Uri.parse("content://" + AUTHORITY + "/synthesis_vehicle");

    /**Public Booking uri*/
    public static final Uri BOOKING_URI = Uri.parse("content://" + AUTHORITY + "/booking");

    /**Public ListOfBookings uri*/
    public static final Uri LISTOFBOOKINGS_URI = Uri.parse("content://" + AUTHORITY + "/list_of_bookings");

    /**Public Next booking uri*/
    public static final Uri NEXTBOOKING_URI = Uri.parse("content://" + AUTHORITY + "/next_booking");

    /**Public Booking by state uri*/
    public static final Uri BOOKING_BY_STATE_URI = Uri.parse("content://" + AUTHORITY + "/booking_by_state");

    /**Public VisualReport uri*/
    public static final Uri VISUALREPORT_URI = Uri.parse("content://" + AUTHORITY + "/visualreport");

    /**Public VisualReport by state uri*/
    public static final Uri VISUALREPORT_BY_STATE_URI = Uri.parse("content://" + AUTHORITY + "/visualreport_by_state");

    /**Public Token uri*/
    public static final Uri TOKEN_URI = Uri.parse("content://" + AUTHORITY + "/token");

    /**Public Report uri*/
    public static final Uri REPORT_URI = Uri.parse("content://" + AUTHORITY + "/report");

    /**Public Report by state uri*/
    public static final Uri REPORT_BY_STATE_URI = Uri.parse("content://" + AUTHORITY + "/report_by_state");

    /**Public Synthesis uri*/
    public static final Uri SYNTHESIS_URI = Uri.parse("content://" + AUTHORITY + "/synthesis");

    /**Public Synthesis by state uri*/
    public static final Uri SYNTHESIS_BY_STATE_URI = Uri.parse("content://" + AUTHORITY + "/synthesis_by_state");

    /**Public Parking uri*/
    public static final Uri PARKING_URI = Uri.parse("content://" + AUTHORITY + "/parking");

    /**Public parking by name uri*/
    public static final Uri PARKING_BY_NAME_URI = Uri.parse("content://" + AUTHORITY + "/parking_by_name_by_state");

    /**Public KeySharing uri*/
    public static final Uri KEYSHARING_URI = Uri.parse("content://" + AUTHORITY + "/keysharing");

    /**Public keyshared uri*/
    public static final Uri KEYSHARED_URI = Uri.parse("content://" + AUTHORITY + "/keyshared");

    /**Public CustomerInfo uri*/
    public static final Uri CUSTOMERINFO_URI = Uri.parse("content://" + AUTHORITY + "/customerinfo");

    /**Public Vehicle uri*/
    public static final Uri VEHICLE_URI = Uri.parse("content://" + AUTHORITY + "/vehicle");

    /**Public Vehicle by state uri*/
    public static final Uri VEHICLE_BY_STATE_URI = Uri.parse("content://" + AUTHORITY + "/vehicle_state");

    /**
     * Each of these strings equals the last path segment of the Uri with the matching name, e.g.
     * BOOKING_URI ends in "/booking", and every Uri has one here. The segment is written twice,
     * once inside Uri.parse and once here, so renaming a path means editing both or the two stop
     * agreeing.
     */
    public static final String BOOKING_URI_NAME = "booking";

    public static final String LISTOFBOOKINGS_URI_NAME = "list_of_bookings";

    public static final String NEXTBOOKING_URI_NAME = "next_booking";

    /**
     * Single-table by-state segments end in "_by_state"; the group segments further down end in
     * "_by_booking_state" instead.
     */
    public static final String BOOKING_BY_STATE_URI_NAME = "booking_by_state";

    public static final String VISUALREPORT_URI_NAME = "visualreport";

    public static final String VISUALREPORT_BY_STATE_URI_NAME = "visualreport_by_state";

    public static final String TOKEN_URI_NAME = "token";

    public static final String REPORT_URI_NAME = "report";

    public static final String REPORT_BY_STATE_URI_NAME = "report_by_state";

    public static final String SYNTHESIS_URI_NAME = "synthesis";

    public static final String SYNTHESIS_BY_STATE_URI_NAME = "synthesis_by_state";

    public static final String PARKING_URI_NAME = "parking";

    /**
     * The segment is "parking_by_name_by_state" both here and in PARKING_BY_NAME_URI, though the
     * constant names stop at BY_NAME.
     */
    public static final String PARKING_BY_NAME_URI_NAME = "parking_by_name_by_state";

    /**
     * Private, unlike the other path names, so outside this class the "keysharing" segment is
     * reachable only through KEYSHARING_URI. It is the same string as KEYSHARING_TABLE_NAME, but
     * the two are separate literals.
     */
    private static final String KEYSHARING_URI_NAME = "keysharing";

    public static final String KEYSHARED_URI_NAME = "keyshared";

    public static final String CUSTOMERINFO_URI_NAME = "customerinfo";

    public static final String VEHICLE_URI_NAME = "vehicle";

    /**
     * The segment is "vehicle_state", not "vehicle_by_state" as the constant name and the other
     * by-state segments would suggest.
     */
    public static final String VEHICLE_BY_STATE_URI_NAME = "vehicle_state";

    /**
     * Segments of the GROUP_ Uris. Each one joins the words of two to four other names, for
     * example booking, parking, vehicle and synthesis in "booking_parking_vehicle_synthesis".
     */
    public static final String GROUP_BOOKING_VEHICLE_URI_NAME = "booking_vehicle";

    public static final String GROUP_NEXTBOOKING_VEHICLE_URI_NAME = "nextbooking_vehicle";

    public static final String GROUP_BOOKING_VEHICLE_BY_BOOKING_STATE_URI_NAME = "booking_vehicle_by_booking_state";

    public static final String GROUP_BOOKING_VEHICLE_SYNTHESIS_URI_NAME = "booking_vehicle_synthesis";

    public static final String GROUP_BOOKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE_URI_NAME = "booking_vehicle_synthesis_by_booking_state";

    public static final String GROUP_BOOKING_PARKING_VEHICLE_URI_NAME = "booking_parking_vehicle";

    public static final String GROUP_BOOKING_PARKING_VEHICLE_BY_BOOKING_STATE_URI_NAME = "booking_parking_vehicle_by_booking_state";

    /**
     * Private like KEYSHARING_URI_NAME; GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_URI carries the
     * same segment publicly.
     */
    private static final String GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_URI_NAME = "booking_parking_vehicle_synthesis";

    public static final String GROUP_BOOKING_PARKING_VEHICLE_SYNTHESIS_BY_BOOKING_STATE_URI_NAME = "booking_parking_vehicle_synthesis_by_booking_state";

    public static final String GROUP_BOOKING_PARKING_URI_NAME = "booking_parking";

    public static final String GROUP_BOOKING_PARKING_BY_BOOKING_STATE_URI_NAME = "booking_parking_by_booking_state";

    public static final String GROUP_BOOKING_SYNTHESIS_URI_NAME = "booking_synthesis";

    /**
     * Word order differs from its neighbours: synthesis comes before vehicle here, while the
     * booking groups put vehicle before synthesis.
     */
    public static final String GROUP_SYNTHESIS_VEHICLE_URI_NAME = "synthesis_vehicle";


    /**Table Active Bookings**/
    public static final String BOOKING_TABLE_NAME = "bookings";
    /**
     * Three different names for ids in one table: this one is the plain column "bookings_id",
     * BOOKING_ID is "_id", and BOOKING_FULL_ID is "bookings._id".
     */
    public static final String BOOKING_JOIN_ID = BOOKING_TABLE_NAME + "_id";
    /**
     * BaseColumns._ID is "_id", the row-id column name that Android's CursorAdapter requires.
     * Every table in this class reuses it, so any query over more than one table needs the
     * qualified *_FULL_ID form.
     */
    public static final String BOOKING_ID = BaseColumns._ID;
    /**
     * Built as table plus "." plus "_id", i.e. "bookings._id", so a query that joins tables whose
     * ids are all "_id" can name this table's id without ambiguity.
     */
    public static final String BOOKING_FULL_ID = BOOKING_TABLE_NAME + "." + BOOKING_ID;
    /**
     * Suffixes are appended to the table name, so this column is "bookings_startdate"; renaming
     * BOOKING_TABLE_NAME renames every column built from it.
     */
    public static final String BOOKING_STARTDATE=BOOKING_TABLE_NAME + "_startdate";
    public static final String BOOKING_ENDDATE=BOOKING_TABLE_NAME + "_enddate";
    public static final String BOOKING_ACTIONDATE=BOOKING_TABLE_NAME + "_actiondate";
    /**
     * Column "bookings_state", which holds one of the BOOKING_EXTRA_STATE_ codes 0 to 5 declared
     * below.
     */
    public static final String BOOKING_STATE=BOOKING_TABLE_NAME + "_state";
    /**
     * Stored as "bookings_id_ext", and BOOKING_IDEXTCLIENT as "bookings_id_ext_client"; search for
     * the string, not the constant name, when matching raw SQL.
     */
    public static final String BOOKING_IDEXTCONTI=BOOKING_TABLE_NAME + "_id_ext";
    public static final String BOOKING_IDEXTCLIENT=BOOKING_TABLE_NAME + "_id_ext_client";
    /**
     * Stored as "bookings_vehicle_id". That is a different string from VEHICLE_JOIN_ID
     * ("vehicle_id") and from SYNTHESIS_VEHICLE_ID ("synthesis_vehicle_id").
     */
    public static final String BOOKING_VEHICLE_ID = BOOKING_TABLE_NAME + "_vehicle_id";
    public static final String BOOKING_STARTPARKING=BOOKING_TABLE_NAME + "_startParking";
    public static final String BOOKING_ENDPARKING=BOOKING_TABLE_NAME + "_endParking";

    // Vehicle position
    public static final String BOOKING_GPSLAT = "bookings_gpsLat";
    /**
     * These position names, starting with BOOKING_GPSLAT, are literals rather than being built
     * from BOOKING_TABLE_NAME, though they spell the same "bookings_" prefix. Changing the table
     * constant would leave them as they are.
     */
    public static final String BOOKING_GPSLONG = "bookings_gpsLong";
    public static final String BOOKING_GPSCAPTUREDATE = "bookings_gpsCaptureDate";
    public static final String BOOKING_GPSACCURACY = "bookings_gpsAccuracy";
    /**
     * Stored as "bookings_position_details", outside the gps naming of the four columns before it.
     */
    public static final String BOOKING_VEHICLE_POSITION_DETAILS = "bookings_position_details";
    // Values of BOOKING_STATE
    public static final int BOOKING_EXTRA_STATE_CLIENTSERVER = 0;
    /**
     * The codes run from 0 to 5 without gaps. They are exclusive values, not bit flags: 3 equals 1
     * | 2, so combining two codes would give a third. A Java int that was never set is 0 and
     * therefore matches BOOKING_EXTRA_STATE_CLIENTSERVER.
     */
    public static final int BOOKING_EXTRA_STATE_CONTISERVER = 1;
    public static final int BOOKING_EXTRA_STATE_FINISHED = 2;
    public static final int BOOKING_EXTRA_STATE_INPROGRESS = 3;
    public static final int BOOKING_EXTRA_STATE_FAILEDFETCHKEY= 4;
    public static final int BOOKING_EXTRA_STATE_FAILEDEND = 5;




    /**Table Booking List **/
    public static final String LIST_BOOKING_TABLE_NAME = "list_bookings";



    /**Table Booking Next **/
    public static final String NEXT_BOOKING_TABLE_NAME = "next_bookings";


    /**Table ParkingsList **/
    public static final String PARKING_TABLE_NAME = "parkings";
    /**
     * Same three-way id pattern as bookings: "parkings_id", "_id" and "parkings._id".
     */
    public static final String PARKING_JOIN_ID = PARKING_TABLE_NAME + "_id";
    public static final String PARKING_ID = BaseColumns._ID;
    public static final String PARKING_FULL_ID = PARKING_TABLE_NAME + "." + PARKING_ID;
    public static final String PARKING_NAME = PARKING_TABLE_NAME + "_name";
    /**
     * Unlike the booking and synthesis position columns, these two are built from the table name:
     * "parkings_gpsLat" and "parkings_gpsLong".
     */
    public static final String PARKING_GPSLAT = PARKING_TABLE_NAME + "_gpsLat";
    public static final String PARKING_GPSLONG=PARKING_TABLE_NAME + "_gpsLong";

    /**Table Customer Info **/
    public static final String CUSTOMERINFO_TABLE_NAME = "customerInfo";
    /**
     * Only the bare "_id" form is declared for this table. Its columns are "customerInfo_" plus a
     * camel-case suffix, e.g. "customerInfo_isFreeFloatingFleet".
     */
    public static final String CUSTOMERINFO_ID = BaseColumns._ID;
    public static final String CUSTOMERINFO_FIRSTNAME = CUSTOMERINFO_TABLE_NAME + "_firstname";
    public static final String CUSTOMERINFO_LASTNAME = CUSTOMERINFO_TABLE_NAME + "_lastname";
    public static final String CUSTOMERINFO_CELLPHONESUPPORT=CUSTOMERINFO_TABLE_NAME + "_cellphoneSupport";
    public static final String CUSTOMERINFO_EMAILSUPPORT=CUSTOMERINFO_TABLE_NAME + "_emailSupport";
    public static final String CUSTOMERINFO_ISFREEFLOATINGFLEET=CUSTOMERINFO_TABLE_NAME + "_isFreeFloatingFleet";
    public static final String CUSTOMERINFO_PRIVATEUSAGEALLOWED=CUSTOMERINFO_TABLE_NAME + "_privateUsageAllowed";
    public static final String CUSTOMERINFO_VEHICLECLASSALLOWED=CUSTOMERINFO_TABLE_NAME + "_vehicleClassAllowed";
    public static final String CUSTOMERINFO_USERCANSHAREKEY=CUSTOMERINFO_TABLE_NAME + "_userCanShareKey";


    /**Table KeysSharing List **/
    public static final String KEYSHARING_TABLE_NAME = "keysharing";
    /**
     * The table is "keysharing", the same text as its Uri segment; for shared keys the table
     * "sharedkeys" and the segment "keyshared" differ, so neither string can be derived from the
     * other.
     */
    public static final String KEYSHARING_ID = BaseColumns._ID;
    public static final String KEYSHARING_DESTINATION = KEYSHARING_TABLE_NAME + "_destination";
    /**
     * Stored as "keysharing_expiryDate". KEYSHARING_DISTANCE is likewise stored under a different
     * word, as "keysharing_allowedDistance".
     */
    public static final String KEYSHARING_EXIPRY_DATE = KEYSHARING_TABLE_NAME + "_expiryDate";
    public static final String KEYSHARING_DISTANCE=KEYSHARING_TABLE_NAME + "_allowedDistance";

    /**Table Shared Keys List **/
    public static final String KEYSHARED_TABLE_NAME = "sharedkeys";
    public static final String KEYSHARED_ID = BaseColumns._ID;
    /**
     * KEYSHARED_EXIPRY_DATE is stored as "sharedkeys_dateLimit" and KEYSHARED_DISTANCE as
     * "sharedkeys_mileageLimit". Constant names and column suffixes use different words here, so
     * SQL has to use the strings.
     */
    public static final String KEYSHARED_EXIPRY_DATE = KEYSHARED_TABLE_NAME + "_dateLimit";
    public static final String KEYSHARED_DISTANCE=KEYSHARED_TABLE_NAME + "_mileageLimit";
    public static final String KEYSHARED_OWNER_NAME=KEYSHARED_TABLE_NAME + "_ownerName";
    public static final String KEYSHARED_OWNER_CELLPHONE=KEYSHARED_TABLE_NAME + "_ownerCellphone";
    /**
     * Stored as "sharedkeys_vehicleVIN". The VIN column is spelled differently in each table:
     * "vehicle_vin", "reports_carVin", "tokens_vehicle_vin" and "visualReports_carVin".
     */
    public static final String KEYSHARED_VEHICLE_VIN = KEYSHARED_TABLE_NAME + "_vehicleVIN";


    /**Table Report**/
    public static final String REPORT_TABLE_NAME = "reports";
    public static final String REPORT_JOIN_ID = REPORT_TABLE_NAME + "_id";
    /**
     * Private, unlike the other *_ID fields, but it has the same "_id" value, and REPORT_FULL_ID
     * uses it to build "reports._id".
     */
    private static final String REPORT_ID = BaseColumns._ID;
    public static final String REPORT_FULL_ID = REPORT_TABLE_NAME + "." + REPORT_ID;
    public static final String REPORT_DATE = REPORT_TABLE_NAME + "_date";
    public static final String REPORT_REMARKS = REPORT_TABLE_NAME + "_remarks";
    public static final String REPORT_CLEANNESSINT = REPORT_TABLE_NAME + "_cleannessInt";
    public static final String REPORT_CLEANNESSEXT = REPORT_TABLE_NAME + "_cleannessExt";
    /**
     * Stored as "reports_carVin", the same suffix that visual reports use.
     */
    public static final String REPORT_VEHICLE_VIN = REPORT_TABLE_NAME + "_carVin";
    public static final String REPORT_PLATE = REPORT_TABLE_NAME + "_plate";
    /**
     * Column "reports_state", which holds one of the REPORT_EXTRA_STATE_ codes 0 to 2 declared
     * below.
     */
    public static final String REPORT_STATE = REPORT_TABLE_NAME + "_state";
    /**
     * Stored as "reports_id_booking", the same "_id_booking" suffix as SYNTHESIS_IDBOOKING. It is
     * unlike BOOKING_JOIN_ID's "bookings_id".
     */
    public static final String REPORT_IDBOOKING=REPORT_TABLE_NAME + "_id_booking";
    //left
    public static final String REPORT_LEFT_FRONT_WINGSCUFF = REPORT_TABLE_NAME + "_Front_left_wing_scuff";
    /**
     * The 22 left-side damage flags starting with REPORT_LEFT_FRONT_WINGSCUFF put side before
     * position in the constant name but position before side in the column, e.g. that one is
     * "reports_Front_left_wing_scuff". Each part has two outcomes, such as scuff or battered, flat
     * or bursted.
     */
    public static final String REPORT_LEFT_FRONT_WINGBATTERED = REPORT_TABLE_NAME + "_Front_left_wing_battered";
    public static final String REPORT_LEFT_FRONT_TIREFLAT = REPORT_TABLE_NAME + "_Front_left_tire_flat";
    public static final String REPORT_LEFT_FRONT_TIREBURSTED = REPORT_TABLE_NAME + "_Front_left_tire_bursted";
    public static final String REPORT_LEFT_FRONT_RIMDAMAGED = REPORT_TABLE_NAME + "_Front_left_rim_damaged";
    public static final String REPORT_LEFT_FRONT_HUBCAPMISSING = REPORT_TABLE_NAME + "_Front_left_hubcap_missing";
    /**
     * The centre items drop the front or back word and start with the side instead:
     * "reports_Left_rearview_damaged", "reports_Left_front_door_scuff".
     */
    public static final String REPORT_LEFT_CENTER_REARVIEWDAMAGED = REPORT_TABLE_NAME + "_Left_rearview_damaged";
    public static final String REPORT_LEFT_CENTER_REARVIEWMISSING = REPORT_TABLE_NAME + "_Left_rearview_missing";
    public static final String REPORT_LEFT_CENTER_FRONTGLASSDAMAGED = REPORT_TABLE_NAME + "_Left_front_glass_damaged";
    public static final String REPORT_LEFT_CENTER_FRONTGLASSBROKEN = REPORT_TABLE_NAME + "_Left_front_glass_broken";
    public static final String REPORT_LEFT_CENTER_FRONTDOORSCUFF = REPORT_TABLE_NAME + "_Left_front_door_scuff";
    public static final String REPORT_LEFT_CENTER_FRONTDOORBATTERED = REPORT_TABLE_NAME + "_Left_front_door_battered";
    public static final String REPORT_LEFT_CENTER_REARGLASSDAMAGED = REPORT_TABLE_NAME + "_Left_rear_glass_damaged";
    public static final String REPORT_LEFT_CENTER_REARGLASSBROKEN = REPORT_TABLE_NAME + "_Left_rear_glass_broken";
    public static final String REPORT_LEFT_CENTER_REARDOORSCUFF = REPORT_TABLE_NAME + "_Left_rear_door_scuff";
    public static final String REPORT_LEFT_CENTER_REARDOORBATTERED = REPORT_TABLE_NAME + "_Left_rear_door_battered";
    /**
     * The back-wheel group reuses the front group's suffixes with "Back" in place of "Front", e.g.
     * "reports_Back_left_tire_flat".
     */
    public static final String REPORT_LEFT_BACK_WINGSCUFF = REPORT_TABLE_NAME + "_Back_left_wing_scuff";
    public static final String REPORT_LEFT_BACK_WINGBATTERED = REPORT_TABLE_NAME + "_Back_left_wing_battered";
    public static final String REPORT_LEFT_BACK_TIREFLAT = REPORT_TABLE_NAME + "_Back_left_tire_flat";
    public static final String REPORT_LEFT_BACK_TIREBURSTED = REPORT_TABLE_NAME + "_Back_left_tire_bursted";
    public static final String REPORT_LEFT_BACK_RIMDAMAGED = REPORT_TABLE_NAME + "_Back_left_rim_damaged";
    public static final String REPORT_LEFT_BACK_HUBCAPMISSING = REPORT_TABLE_NAME + "_Back_left_hubcap_missing";
    //right
    public static final String REPORT_RIGHT_FRONT_WINGSCUFF = REPORT_TABLE_NAME + "_Front_right_wing_scuff";
    /**
     * Mirrors the 22 left-side flags with right in place of left, e.g.
     * "reports_Front_right_wing_scuff" and "reports_Right_rearview_missing".
     */
    public static final String REPORT_RIGHT_FRONT_WINGBATTERED = REPORT_TABLE_NAME + "_Front_right_wing_battered";
    public static final String REPORT_RIGHT_FRONT_TIREFLAT = REPORT_TABLE_NAME + "_Front_right_tire_flat";
    public static final String REPORT_RIGHT_FRONT_TIREBURSTED = REPORT_TABLE_NAME + "_Front_right_tire_bursted";
    public static final String REPORT_RIGHT_FRONT_RIMDAMAGED = REPORT_TABLE_NAME + "_Front_right_rim_damaged";
    public static final String REPORT_RIGHT_FRONT_HUBCAPMISSING = REPORT_TABLE_NAME + "_Front_right_hubcap_missing";
    public static final String REPORT_RIGHT_CENTER_REARVIEWDAMAGED = REPORT_TABLE_NAME + "_Right_rearview_damaged";
    public static final String REPORT_RIGHT_CENTER_REARVIEWMISSING = REPORT_TABLE_NAME + "_Right_rearview_missing";
    public static final String REPORT_RIGHT_CENTER_FRONTGLASSDAMAGED = REPORT_TABLE_NAME + "_Right_front_glass_damaged";
    public static final String REPORT_RIGHT_CENTER_FRONTGLASSBROKEN = REPORT_TABLE_NAME + "_Right_front_glass_broken";
    public static final String REPORT_RIGHT_CENTER_FRONTDOORSCUFF = REPORT_TABLE_NAME + "_Right_front_door_scuff";
    public static final String REPORT_RIGHT_CENTER_FRONTDOORBATTERED = REPORT_TABLE_NAME + "_Right_front_door_battered";
    public static final String REPORT_RIGHT_CENTER_REARGLASSDAMAGED = REPORT_TABLE_NAME + "_Right_rear_glass_damaged";
    public static final String REPORT_RIGHT_CENTER_REARGLASSBROKEN = REPORT_TABLE_NAME + "_Right_rear_glass_broken";
    public static final String REPORT_RIGHT_CENTER_REARDOORSCUFF = REPORT_TABLE_NAME + "_Right_rear_door_scuff";
    public static final String REPORT_RIGHT_CENTER_REARDOORBATTERED = REPORT_TABLE_NAME + "_Right_rear_door_battered";
    public static final String REPORT_RIGHT_BACK_WINGSCUFF = REPORT_TABLE_NAME + "_Back_right_wing_scuff";
    public static final String REPORT_RIGHT_BACK_WINGBATTERED = REPORT_TABLE_NAME + "_Back_right_wing_battered";
    public static final String REPORT_RIGHT_BACK_TIREFLAT = REPORT_TABLE_NAME + "_Back_right_tire_flat";
    public static final String REPORT_RIGHT_BACK_TIREBURSTED = REPORT_TABLE_NAME + "_Back_right_tire_bursted";
    public static final String REPORT_RIGHT_BACK_RIMDAMAGED = REPORT_TABLE_NAME + "_Back_right_rim_damaged";
    public static final String REPORT_RIGHT_BACK_HUBCAPMISSING = REPORT_TABLE_NAME + "_Back_right_hubcap_missing";
    //front
    public static final String REPORT_FRONT_CENTERDOWN_BUMPERSCUFF = REPORT_TABLE_NAME + "_Front_bumper_scuff";
    /**
     * There are 14 front flags. Each light has three outcomes (scuff, damaged, not working) while
     * the bumper and bonnet have two, e.g. "reports_Front_left_light_not_working".
     */
    public static final String REPORT_FRONT_CENTERDOWN_BUMPERBATTERED = REPORT_TABLE_NAME + "_Front_bumper_battered";
    public static final String REPORT_FRONT_RIGHT_LIGHTSCUFF = REPORT_TABLE_NAME + "_Front_right_light_scuff";
    public static final String REPORT_FRONT_RIGHT_LIGHTDAMAGED = REPORT_TABLE_NAME + "_Front_right_light_damaged";
    public static final String REPORT_FRONT_RIGHT_LIGHTNOTWORKING = REPORT_TABLE_NAME + "_Front_right_light_not_working";
    public static final String REPORT_FRONT_LEFT_LIGHTSCUFF = REPORT_TABLE_NAME + "_Front_left_light_scuff";
    public static final String REPORT_FRONT_LEFT_LIGHTDAMAGED = REPORT_TABLE_NAME + "_Front_left_light_damaged";
    public static final String REPORT_FRONT_LEFT_LIGHTNOTWORKING = REPORT_TABLE_NAME + "_Front_left_light_not_working";
    public static final String REPORT_FRONT_CENTERDOWN_BONNETSCUFF = REPORT_TABLE_NAME + "_Front_bonnet_scuff";
    public static final String REPORT_FRONT_CENTERDOWN_BONNETBATTERED = REPORT_TABLE_NAME + "_Front_bonnet_battered";
    /**
     * These are "reports_Front_rearview_damaged" and "reports_Front_rearview_missing", separate
     * columns from the side ones "reports_Left_rearview_*" and "reports_Right_rearview_*".
     */
    public static final String REPORT_FRONT_CENTERUP_REARVIEWDAMAGED = REPORT_TABLE_NAME + "_Front_rearview_damaged";
    public static final String REPORT_FRONT_CENTERUP_REARVIEWMISSING = REPORT_TABLE_NAME + "_Front_rearview_missing";
    public static final String REPORT_FRONT_CENTERUP_GLASSDAMAGED = REPORT_TABLE_NAME + "_Front_glass_damaged";
    public static final String REPORT_FRONT_CENTERUP_GLASSBROKEN = REPORT_TABLE_NAME + "_Front_glass_broken";
    //back
    public static final String REPORT_BACK_CENTERDOWN_BUMPERSCUFF = REPORT_TABLE_NAME + "_Back_bumper_scuff";
    /**
     * There are 12 back flags: the front list without the rearview pair, with "Back" in each name,
     * including "reports_Back_bonnet_scuff".
     */
    public static final String REPORT_BACK_CENTERDOWN_BUMPERBATTERED = REPORT_TABLE_NAME + "_Back_bumper_battered";
    public static final String REPORT_BACK_RIGHT_LIGHTSCUFF = REPORT_TABLE_NAME + "_Back_right_light_scuff";
    public static final String REPORT_BACK_RIGHT_LIGHTDAMAGED = REPORT_TABLE_NAME + "_Back_right_light_damaged";
    public static final String REPORT_BACK_RIGHT_LIGHTNOTWORKING = REPORT_TABLE_NAME + "_Back_right_light_not_working";
    public static final String REPORT_BACK_LEFT_LIGHTSCUFF = REPORT_TABLE_NAME + "_Back_left_light_scuff";
    public static final String REPORT_BACK_LEFT_LIGHTDAMAGED = REPORT_TABLE_NAME + "_Back_left_light_damaged";
    public static final String REPORT_BACK_LEFT_LIGHTNOTWORKING = REPORT_TABLE_NAME + "_Back_left_light_not_working";
    public static final String REPORT_BACK_CENTERDOWN_BONNETSCUFF = REPORT_TABLE_NAME + "_Back_bonnet_scuff";
    public static final String REPORT_BACK_CENTERDOWN_BONNETBATTERED = REPORT_TABLE_NAME + "_Back_bonnet_battered";
    public static final String REPORT_BACK_CENTERUP_GLASSDAMAGED = REPORT_TABLE_NAME + "_Back_glass_damaged";
    public static final String REPORT_BACK_CENTERUP_GLASSBROKEN = REPORT_TABLE_NAME + "_Back_glass_broken";


    // Values of REPORT_STATE
    public static final int REPORT_EXTRA_STATE_INPROGRESS = 0;
    /**
     * The numbers and names match the VISUALREPORT_EXTRA_STATE_ codes but are declared separately,
     * so changing one set leaves the other unchanged.
     */
    public static final int REPORT_EXTRA_STATE_READYTOSEND = 1;
    public static final int REPORT_EXTRA_STATE_OLDTEMP = 2;

    /**Table Synthesis**/
    public static final String SYNTHESIS_TABLE_NAME = "synthesis";
    /**
     * Same three-way id pattern: "synthesis_id", "_id" and "synthesis._id".
     */
    public static final String SYNTHESIS_JOIN_ID = SYNTHESIS_TABLE_NAME + "_id";
    public static final String SYNTHESIS_ID = BaseColumns._ID;
    public static final String SYNTHESIS_FULL_ID = SYNTHESIS_TABLE_NAME + "." + SYNTHESIS_ID;
    public static final String SYNTHESIS_DATE = SYNTHESIS_TABLE_NAME + "_date";
    /**
     * The four battery columns are "synthesis_batteryCurrent", "synthesis_batteryReload",
     * "synthesis_batteryStart" and "synthesis_batteryToEmpty".
     */
    public static final String SYNTHESIS_BATTERY_CURRENT = SYNTHESIS_TABLE_NAME + "_batteryCurrent";
    public static final String SYNTHESIS_BATTERY_RELOAD = SYNTHESIS_TABLE_NAME + "_batteryReload";
    public static final String SYNTHESIS_BATTERY_START = SYNTHESIS_TABLE_NAME + "_batteryStart";
    public static final String SYNTHESIS_BATTERY_TO_EMPTY = SYNTHESIS_TABLE_NAME + "_batteryToEmpty";
    /**
     * Stored as "synthesis_checkEngineLamp", and SYNTHESIS_MIL as
     * "synthesis_malfunctionIndicatorLamp", so the short constant names never appear in the SQL
     * text.
     */
    public static final String SYNTHESIS_CEL = SYNTHESIS_TABLE_NAME + "_checkEngineLamp";
    public static final String SYNTHESIS_OPERATION_CODE = SYNTHESIS_TABLE_NAME + "_operationCode";
    public static final String SYNTHESIS_OPERATION_STATE= SYNTHESIS_TABLE_NAME + "_operationState";
    public static final String SYNTHESIS_FUEL_UNIT=SYNTHESIS_TABLE_NAME + "_fuelUnit";
    public static final String SYNTHESIS_NEXTMAINTENANCERANGE=SYNTHESIS_TABLE_NAME + "_nextMaintenanceRange";
    public static final String SYNTHESIS_ISCONNECTEDTOLOADER=SYNTHESIS_TABLE_NAME + "_isConnectedToLoader";
    public static final String SYNTHESIS_MIL=SYNTHESIS_TABLE_NAME + "_malfunctionIndicatorLamp";
    /**
     * Start and current readings are separate columns, "synthesis_mileageStart" and
     * "synthesis_mileageCurrent", like the battery start and current pair.
     */
    public static final String SYNTHESIS_MILEAGE_START = SYNTHESIS_TABLE_NAME + "_mileageStart";
    public static final String SYNTHESIS_MILEAGE_CURRENT = SYNTHESIS_TABLE_NAME + "_mileageCurrent";
    public static final String SYNTHESIS_IDBOOKING= SYNTHESIS_TABLE_NAME + "_id_booking";
    /**
     * Column "synthesis_state", which takes the SYNTHESIS_EXTRA_STATE_ codes 0 to 2. Code 2 means
     * SENT here but OLDTEMP for reports, so a number read from one table must be compared only
     * with that table's constants.
     */
    public static final String SYNTHESIS_STATE = SYNTHESIS_TABLE_NAME + "_state";
    public static final String SYNTHESIS_VEHICLE_ID = SYNTHESIS_TABLE_NAME + "_vehicle_id";

    // Vehicle position
    public static final String SYNTHESIS_GPSLAT = "synthesis_gpsLat";
    /**
     * Written as literals like BOOKING_GPSLAT, yet they spell the same "synthesis_" prefix the
     * table name would give.
     */
    public static final String SYNTHESIS_GPSLONG = "synthesis_gpsLong";
    public static final String SYNTHESIS_GPSCAPTUREDATE = "synthesis_gpsCaptureDate";
    public static final String SYNTHESIS_GPSACCURACY = "synthesis_gpsAccuracy";
    // Values of SYNTHESIS_STATE
    public static final int SYNTHESIS_EXTRA_STATE_INPROGRESS = 0;
    public static final int SYNTHESIS_EXTRA_STATE_READYTOSEND = 1;
    public static final int SYNTHESIS_EXTRA_STATE_SENT = 2;


    /**Table Vehicle**/
    public static final String VEHICLE_TABLE_NAME = "vehicle";
    /**
     * The table name is singular, so this is "vehicle_id" rather than following the plural
     * "bookings_id" pattern. BOOKING_VEHICLE_ID is "bookings_vehicle_id".
     */
    public static final String VEHICLE_JOIN_ID = VEHICLE_TABLE_NAME + "_id";
    public static final String VEHICLE_ID = BaseColumns._ID;
    public static final String VEHICLE_FULL_ID = VEHICLE_TABLE_NAME + "." + VEHICLE_ID;
    public static final String VEHICLE_VIN = VEHICLE_TABLE_NAME + "_vin";
    public static final String VEHICLE_STATE=VEHICLE_TABLE_NAME + "_state";
    public static final String VEHICLE_NAME=VEHICLE_TABLE_NAME + "_name";
    public static final String VEHICLE_MODEL=VEHICLE_TABLE_NAME + "_model";
    public static final String VEHICLE_BRAND=VEHICLE_TABLE_NAME + "_brand";
    public static final String VEHICLE_MILEAGE=VEHICLE_TABLE_NAME + "_mileage";
    public static final String VEHICLE_CLASS=VEHICLE_TABLE_NAME + "_class";
    public static final String VEHICLE_ENERGYLEVEL=VEHICLE_TABLE_NAME + "_energyLevel";
    public static final String VEHICLE_TYPE=VEHICLE_TABLE_NAME + "_type";
    public static final String VEHICLE_SERIALNUMBER=VEHICLE_TABLE_NAME + "_serialNumber";
    public static final String VEHICLE_LOCKINGSYSTEM=VEHICLE_TABLE_NAME + "_lockingSystem";
    public static final String VEHICLE_PLATE=VEHICLE_TABLE_NAME + "_plate";
    /**
     * These are "vehicle_startParking" and "vehicle_endParking", the same suffixes as the booking
     * columns; only the table prefix tells them apart.
     */
    public static final String VEHICLE_STARTPARKING=VEHICLE_TABLE_NAME + "_startParking";
    public static final String VEHICLE_ENDPARKING=VEHICLE_TABLE_NAME + "_endParking";

    // Vehicle position
    public static final String VEHICLE_GPSLAT = "vehicle_gpsLat";
    /**
     * Literal like VEHICLE_GPSLAT, spelling "vehicle_gpsLong" with the table's prefix; the vehicle
     * has no capture-date or accuracy names, unlike bookings and synthesis.
     */
    public static final String VEHICLE_GPSLONG = "vehicle_gpsLong";
    /**
     * The vehicle codes start at 1, unlike the booking, report, synthesis and visual report codes,
     * which start at 0. A 0 therefore matches none of these constants.
     */
    public static final int VEHICLE_EXTRA_STATE_CREATEBOOKING = 1;
    public static final int VEHICLE_EXTRA_STATE_BOOKED = 2;
    public static final int VEHICLE_EXTRA_STATE_INUSE = 3;
    public static final int VEHICLE_EXTRA_STATE_SHARING = 4;
    public static final int VEHICLE_EXTRA_STATE_PERSONAL = 5;
    public static final int VEHICLE_EXTRA_STATE_CLUSTER = 6;
    public static final int VEHICLE_EXTRA_STATE_CUSTOMERSIDE = 7;
    public static final int VEHICLE_EXTRA_STATE_DISPLAY = 8;
    /**
     * Class, type and locking each run 1 to 3, and they overlap with the state codes. For example,
     * 2 is VEHICLE_EXTRA_STATE_BOOKED, VEHICLE_EXTRA_CLASS_B, VEHICLE_EXTRA_TYPE_THERMIC or
     * VEHICLE_EXTRA_LOCKING_ADML, depending on which column was read.
     */
    public static final int VEHICLE_EXTRA_CLASS_A = 1;
    public static final int VEHICLE_EXTRA_CLASS_B = 2;
    public static final int VEHICLE_EXTRA_CLASS_C = 3;
    public static final int VEHICLE_EXTRA_TYPE_ELECTRIC = 1;
    public static final int VEHICLE_EXTRA_TYPE_THERMIC = 2;
    public static final int VEHICLE_EXTRA_TYPE_HYBRID = 3;
    // Always use it at VEHICLE_EXTRA_LOCKING*
    public static final int VEHICLE_EXTRA_LOCKING_NORMAL = 1;
    public static final int VEHICLE_EXTRA_LOCKING_ADML = 2;
    public static final int VEHICLE_EXTRA_LOCKING_NODOORS = 3;


    /**Table Token**/
    public static final String TOKEN_TABLE_NAME = "tokens";
    /**
     * Only the bare "_id" form is declared for tokens. The other columns are "tokens_" plus a
     * snake-case suffix, e.g. "tokens_date_generated".
     */
    public static final String TOKEN_ID = BaseColumns._ID;
    public static final String TOKEN_TOKEN_PART1 = TOKEN_TABLE_NAME + "_token_part_1";
    public static final String TOKEN_TOKEN_PART2 = TOKEN_TABLE_NAME + "_token_part_2";
    public static final String TOKEN_VEHICLE_VIN = TOKEN_TABLE_NAME + "_vehicle_vin";
    public static final String TOKEN_DATE_GENERATED = TOKEN_TABLE_NAME + "_date_generated";
    /**
     * Stored in snake case as "tokens_date_limit" and "tokens_mileage_limit", while the
     * shared-keys table spells its limits "sharedkeys_dateLimit" and "sharedkeys_mileageLimit".
     */
    public static final String TOKEN_DATE_LIMIT = TOKEN_TABLE_NAME + "_date_limit";
    public static final String TOKEN_MILEAGE_LIMIT=TOKEN_TABLE_NAME + "_mileage_limit";
    public static final String TOKEN_T2=TOKEN_TABLE_NAME + "_t2";
    public static final String TOKEN_RANDOM=TOKEN_TABLE_NAME + "_random";


    /**Table VisualReport**/
    public static final String VISUALREPORT_TABLE_NAME = "visualReports";
    /**
     * The table "visualReports" is camel case, unlike its Uri segment "visualreport", so ids are
     * "visualReports_id" and "visualReports._id".
     */
    public static final String VISUALREPORT_JOIN_ID = VISUALREPORT_TABLE_NAME + "_id";
    public static final String VISUALREPORT_ID = BaseColumns._ID;
    public static final String VISUALREPORT_FULL_ID = VISUALREPORT_TABLE_NAME + "." + VISUALREPORT_ID;
    public static final String VISUALREPORT_VEHICLE_VIN = VISUALREPORT_TABLE_NAME + "_carVin";
    public static final String VISUALREPORT_PLATE=VISUALREPORT_TABLE_NAME + "_plate";
    /**
     * Stored as "visualReports_pictureRemarks", and VISUALREPORT_PICTURE as
     * "visualReports_picturePath"; the constant names leave out the picture prefix and the Path
     * suffix.
     */
    public static final String VISUALREPORT_REMARKS = VISUALREPORT_TABLE_NAME + "_pictureRemarks";
    public static final String VISUALREPORT_PICTURE = VISUALREPORT_TABLE_NAME + "_picturePath";
    /**
     * Column "visualReports_state", which takes the VISUALREPORT_EXTRA_STATE_ codes 0 to 2 below.
     */
    public static final String VISUALREPORT_STATE = VISUALREPORT_TABLE_NAME + "_state";

    // Values of VISUALREPORT_STATE
    public static final int VISUALREPORT_EXTRA_STATE_INPROGRESS = 0;
    /**
     * The same numbers and names as the REPORT_EXTRA_STATE_ codes, but a separate declaration:
     * each table's state column has to be checked against its own set.
     */
    public static final int VISUALREPORT_EXTRA_STATE_READYTOSEND = 1;
    public static final int VISUALREPORT_EXTRA_STATE_OLDTEMP = 2;
}
