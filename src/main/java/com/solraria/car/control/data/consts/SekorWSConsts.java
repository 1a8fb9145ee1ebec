/*
 * Defines the field names, action numbers and result codes for the web-service exchanges, grouped
 * by operation under banner comments with request and response keys apart. One wire string often
 * sits under several constants: gpsLat under seven names and key under four. Constants with equal
 * values are therefore interchangeable at runtime, and a search by constant name misses other
 * users of the same field. METHOD_ values run from 1 to 27, while RETURNCODE_ values cluster by
 * hundreds. All fields are inlined into readers, so changing one needs a recompile of dependents.
 */
package com.solraria.car.control.data.consts;

public interface SekorWSConsts {

    String KEY_HEADER_USERNAME = "username";
    String KEY_HEADER_PASSWORD = "password";
    /**
     * PeriodType starts with a capital letter, unlike the other keys. String key matching is
     * case-sensitive, so the capital P has to stay as it is.
     */
    String KEY_PERIOD_OBJECTTYPE = "PeriodType";
    String KEY_PERIOD = "period";
    String KEY_PERIOD_STARTTIME = "startTime";
    String KEY_PERIOD_ENDTIME = "endTime";
    String KEY_GPS_LAT = "gpsLat";
    String KEY_GPS_LONG = "gpsLong";
    String KEY_VEHICLE = "vehicle";
    String KEY_VEHICLE_VIN = "vin";
    /**
     * This value equals KEY_PARKING_NAME. Likewise KEY_VEHICLE_PARKING equals KEY_PARKING, and the
     * vehicle GPS keys equal KEY_GPS_LAT and KEY_GPS_LONG, so the key text alone does not show
     * which object a field belongs to.
     */
    String KEY_VEHICLE_NAME = "name";
    String KEY_VEHICLE_CLASS = "vehicleClass";
    String KEY_VEHICLE_TYPE = "type";
    String KEY_VEHICLE_PLATE = "plate";
    String KEY_VEHICLE_LOCKINGSYSTEM = "lockingSystem";
    String KEY_VEHICLE_MILEAGE = "mileage";
    String KEY_VEHICLE_ENERGYLEVEL = "energyLevel";
    String KEY_VEHICLE_PARKING = "parking";
    String KEY_VEHICLE_GPSLAT = "gpsLat";
    String KEY_VEHICLE_GPSLONG = "gpsLong";
    String KEY_VEHICLE_MODEL = "model";
    String KEY_VEHICLE_BRAND = "brand";
    String KEY_VEHICLE_POSITION_DETAILS = "positionDetails";
    String KEY_PARKING = "parking";
    String KEY_PARKING_NAME = "name";
    String KEY_PARKING_GPS_LAT = "gpsLat";
    String KEY_PARKING_GPS_LONG = "gpsLong";
    /**
     * idBookingExt and idBooking are distinct strings. idBooking is also the value of the
     * startBooking and updateBooking booking ID keys.
     */
    String KEY_ID_BOOKING_EXT = "idBookingExt";
    String KEY_ID_BOOKING = "idBooking";
    String KEY_PARKING_ARRAY = "parkingArray";
    String KEY_CARKEY = "key";
    String KEY_RANDOM = "random";
    String KEY_DATE_LIMIT = "dateLimit";
    String KEY_MILEAGE_LIMIT = "mileageLimit";
    String KEY_STARTPARKING = "parkingStart";
    String KEY_ENDPARKING = "parkingEnd";
    String KEY_AUTHORIZATION_CARKEY = "dlkeyAuthorization";
    String KEY_AUTHORIZATION = "authorization";
    String KEY_UUID = "uuid";
    String KEY_VISUALSTATECAR = "visualStateCar";
    String KEY_VISUALSTATECAR_PICTUREPATH = "picturePath";
    String KEY_VISUALSTATECAR_PICTUREREMARKS = "pictureRemarks";
    String KEY_VISUALSTATECAR_VISUALSTATECARARRAY = "visualStateCarArray";
    /**
     * These values use underscores (apns_regid, gcm_regid), whereas SekorSIMConsts.KEY_GCM_REG_ID
     * is gcmRegId. The two GCM constants therefore name different keys and cannot be swapped.
     */
    String KEY_APNS_REG_ID = "apns_regid";
    String KEY_GCM_REG_ID = "gcm_regid";
    String KEY_WS_ACTION = "action";
    String KEY_WS_RECEIVER = "receiverWS";
    String KEY_WS_LOGIN = "login";
    String KEY_RETURNCODE = "returnCode";
    String KEY_SECURED_TIME = "time";

    /**************
     * getNextBooking
     *********************/
    //request
    String KEY_GETNEXTBOOKING_PARKING_START = "parkingStart";
    /**
     * Both getNextBooking request keys repeat the values of KEY_STARTPARKING and KEY_ENDPARKING
     * declared above.
     */
    String KEY_GETNEXTBOOKING_PARKING_END = "parkingEnd";

    //response
    String KEY_GETNEXTBOOKING_BOOKINGTOSTART = "tostart";
    String KEY_GETNEXTBOOKING_NEXTBOOKINGARRAY = "nextBookingArray";

    /* startBooking
     *************************/
    //request
    String KEY_STARTBOOKING_CARKEY = "key";
    String KEY_STARTBOOKING_BOOKINGID = "idBooking";
    String KEY_STARTBOOKING_PARKING = "parking";
    String KEY_STARTBOOKING_VEHICLE = "vehicle";
    /**
     * The constant name reads AUTOSYNTHSIS, but the value is spelled autoSynthesis, and only the
     * value is matched.
     */
    String KEY_STARTBOOKING_AUTOSYNTHSIS = "autoSynthesis";
    String KEY_STARTBOOKING_AUTHORIZATION = "dlkeyAuthorization";

    /*endBooking
     *****************************/
    //request

    String KEY_ENDBOOKING_GPSLAT = "gpsLat";
    String KEY_ENDBOOKING_GPSLONG = "gpsLong";
    /**
     * parkingName is a separate string from the name value of KEY_PARKING_NAME, so the two
     * constants are not aliases.
     */
    String KEY_ENDBOOKING_PARKING_NAME = "parkingName";
    String KEY_ENDBOOKING_DATE = "dateEnd";

    /*sendSynthesis
     *****************************/
    //request
    String KEY_SENDSYNTHESIS_DATE = "dateSynthesis";
    String KEY_SENDSYNTHESIS_SYNTHESIS = "synthesis";
    String KEY_SENDSYNTHESIS_SYNTHESISARRAY = "synthesisArray";
    String KEY_SENDSYNTHESIS_VEHICLEVIN = "vin";
    String KEY_SENDSYNTHESIS_BATTERYLEVEL = "batteryLevel";
    String KEY_SENDSYNTHESIS_MILEAGE = "mileageTotal";
    String KEY_SENDSYNTHESIS_ANYPROBLEMDETECTED = "anyProblemDetected";
    /**
     * id_booking, with an underscore, is a different string from idBooking used by the booking
     * operations above. A field stored under one key is not found under the other.
     */
    String KEY_SENDSYNTHESIS_IDBOOKING = "id_booking";
    String KEY_SENDSYNTHESIS_GPSLAT = "gpsLat";
    String KEY_SENDSYNTHESIS_GPSLONG = "gpsLong";
    String KEY_SENDSYNTHESIS_GPSACCURACY = "gpsAccuracy";
    String KEY_SENDSYNTHESIS_GPSCAPTUREDATE = "gpsCaptureDate";

    /**************
     * sendCarReport
     *****************************/
    //request
    String KEY_SENDVISUALSTATECAR_VEHICLEVIN = "vin";
    /**
     * The vin and plate values repeat KEY_VEHICLE_VIN and KEY_VEHICLE_PLATE.
     */
    String KEY_SENDVISUALSTATECAR_VEHICLEPLATE = "plate";
    String KEY_SENDVISUALSTATECAR_VISUALSTATECARARRAY = "visualStateCarArray";

    /**************
     * getCarReport
     *****************************/
    //response
    String KEY_GETVISUALSTATECAR_VIN = "vin";
    /**
     * The response keys equal the KEY_VISUALSTATECAR group declared near the top, value for value.
     */
    String KEY_GETVISUALSTATECAR_VISUALSTATECAR = "visualStateCar";
    String KEY_GETVISUALSTATECAR_PICTURE = "picturePath";
    String KEY_GETVISUALSTATECAR_REMARKS = "pictureRemarks";
    String KEY_GETVISUALSTATECAR_VISUALSTATECARARRAY = "visualStateCarArray";

    /**************
     * newBooking
     *****************************/
    //request
    String KEY_NEWBOOKING_CARVIN = "vin";
    String KEY_NEWBOOKING_PRIVATEVEHICLEUSAGE = "privateVehicleUsage";
    String KEY_NEWBOOKING_PERIOD = "period";
    /**
     * startParking and endParking reverse the word order of parkingStart and parkingEnd, so they
     * are separate keys rather than aliases of KEY_STARTPARKING and KEY_ENDPARKING.
     */
    String KEY_NEWBOOKING_STARTPARKING = "startParking";
    String KEY_NEWBOOKING_ENDPARKING = "endParking";

    /**************************
     * getFreeVehicles
     *****************************/
    //request
    String KEY_GETFREEVEHICLES_PARKING = "parking";
    /**
     * The location and period keys repeat the generic gpsLat, gpsLong, period, startTime and
     * endTime values. Only range is new to this operation.
     */
    String KEY_GETFREEVEHICLES_GPSLAT = "gpsLat";
    String KEY_GETFREEVEHICLES_GPSLONG = "gpsLong";
    String KEY_GETFREEVEHICLES_VEHICLECLASS = "vehicleClass";
    String KEY_GETFREEVEHICLES_PERIOD = "period";
    String KEY_GETFREEVEHICLES_RANGE = "range";
    String KEY_GETFREEVEHICLES_STARTTIME = "startTime";
    String KEY_GETFREEVEHICLES_ENDTIME = "endTime";
    //response
    String KEY_GETFREEVEHICLES_VEHICLE_ARRAY = "vehicleArray";

    /****************
     * updateBooking
     *****************/
    //request
    String KEY_UPDATEBOOKING_CARKEY = "key";
    /**
     * The updateBooking request uses exactly the same six strings as the startBooking request,
     * though declared in a different order.
     */
    String KEY_UPDATEBOOKING_VEHICLE = "vehicle";
    String KEY_UPDATEBOOKING_PARKING = "parking";
    String KEY_UPDATEBOOKING_BOOKINGID = "idBooking";
    String KEY_UPDATEBOOKING_AUTOSYNTHSIS = "autoSynthesis";
    String KEY_UPDATEBOOKING_AUTHORIZATION = "dlkeyAuthorization";

    /**
     * ***************
     * sendPhonePublickey *
     ********************/
    //request
    String KEY_SENDPHONEPUBLICKEY_EXPONENTKEY = "exponentKey";
    /**
     * The phone key is sent as two fields, exponentKey and modulusKey. The server key below comes
     * back as the same pair under different names, modulusServerKey and exponentServerKey.
     */
    String KEY_SENDPHONEPUBLICKEY_MODULUSKEY = "modulusKey";

    /**
     * *************
     * getServerPubKey
     * *****************
     */
    //response
    String KEY_GETSERVERPUBKEY_MODULUSSERVERKEY = "modulusServerKey";
    String KEY_GETSERVERPUBKEY_EXPONENTSERVERKEY = "exponentServerKey";

    /**
     * *************
     * shareCarKey
     * *****************
     */
    //request
    String KEY_SHARECARKEY_AUTHORIZATION = "authorization";
    /**
     * authorization, dateLimit and mileageLimit equal KEY_AUTHORIZATION, KEY_DATE_LIMIT and
     * KEY_MILEAGE_LIMIT. Only phoneNumber is specific to shareCarKey.
     */
    String KEY_SHARECARKEY_DATELIMIT = "dateLimit";
    String KEY_SHARECARKEY_MILEAGELIMIT = "mileageLimit";
    String KEY_SHARECARKEY_PHONENUMBER = "phoneNumber";

    /**
     * ***********
     * getTemporaryKey
     * ***************
     */
    //response
    String KEY_GETTEMPORARYKEYS_TEMPORARYKEYARRAY = "temporaryKeyArray";
    String KEY_GETTEMPORARYKEYS_TEMPKEY = "tempKey";
    /**
     * The limit keys match the top-level dateLimit and mileageLimit values. The vehicle key equals
     * KEY_VEHICLE, so a temporary key entry uses the same vehicle field name as other responses.
     */
    String KEY_GETTEMPORARYKEYS_MILEAGELIMIT = "mileageLimit";
    String KEY_GETTEMPORARYKEYS_DATELIMIT = "dateLimit";
    String KEY_GETTEMPORARYKEYS_OWNERNAME = "ownerName";
    String KEY_GETTEMPORARYKEYS_OWNERCELLPHONE = "ownerCellphone";
    String KEY_GETTEMPORARYKEYS_VEHICLE = "vehicle";


    /**
     * *************
     * validateResetPin
     * *****************
     */

    String KEY_VALIDATERESETPIN_RESETAUTHORIZATION = "resetAuthorization";
    /**
     * The reset authorization and its signature are carried in two separate fields with distinct
     * names.
     */
    String KEY_VALIDATERESETPIN_RESETAUTHORIZATIONSIGNATURE = "resetAuthorizationSignature";

    /**
     * **************
     * getCustomerInfo
     * *******************
     */
    //response

    String KEY_GETCUSTOMERINFO_FIRSTNAME = "firstname";
    String KEY_GETCUSTOMERINFO_LASTNAME = "lastname";
    String KEY_GETCUSTOMERINFO_EMAILSUPPORT = "emailSupport";
    String KEY_GETCUSTOMERINFO_CELLPHONESUPPORT = "cellphoneSupport";
    /**
     * The last four keys hold the customer's permissions under separate names: private usage, free
     * floating fleet, allowed vehicle class and key sharing.
     */
    String KEY_GETCUSTOMERINFO_PRIVATEUSAGEALLOWED = "privateUsageAllowed";
    String KEY_GETCUSTOMERINFO_ISFREEFLOATINGFLEET = "isFreeFloatingFleet";
    String KEY_GETCUSTOMERINFO_VEHICLECLASSALLOWED = "vehicleClassAllowed";
    String KEY_GETCUSTOMERINFO_USERCANSHAREKEY = "userCanShareKey";


    /*askForEndBooking*/
    //request
    String KEY_ASKFORENDBOOKING_PARKING_NAME = "parkingName";
    String KEY_ASKFORENDBOOKING_GPSLAT = "gpsLat";
    String KEY_ASKFORENDBOOKING_GPSLONG = "gpsLong";
    /**
     * language is used only by askForEndBooking. Its other request keys repeat the endBooking
     * values parkingName, gpsLat and gpsLong.
     */
    String KEY_ASKFORENDBOOKING_LANGUAGE = "language";

    /******************
     * getPersonalCar
     *********************/

    String KEY_GETPERSONALCAR_CARKEY = "key";
    /**
     * getPersonalCar reuses key, vehicle and dlkeyAuthorization, the same strings as the
     * startBooking and updateBooking requests.
     */
    String KEY_GETPERSONALCAR_VEHICLE = "vehicle";
    String KEY_GETPERSONALCAR_AUTHORIZATION = "dlkeyAuthorization";


    /************************
     * getCarTokens (jockeyKey)
     *************************/
    //response
    String KEY_GETTOKENS_TOKEN_PART1 = "tokenPart1";
    /**
     * The token arrives split into tokenPart1 and tokenPart2. random and t2 equal KEY_RANDOM here
     * and SekorSIMConsts.KEY_T2.
     */
    String KEY_GETTOKENS_TOKEN_PART2 = "tokenPart2";
    String KEY_GETTOKENS_VEHICLE_VIN = "vin";
    String KEY_GETTOKENS_RANDOM = "random";
    String KEY_GETTOKENS_T2 = "t2";
    String KEY_GETTOKENS_MILEAGE_LIMIT = "mileageLimit";
    String KEY_GETTOKENS_DATE_LIMIT = "dateLimit";
    String KEY_GETTOKENS_DATE_GENERATED = "date";

    /**
     * Action numbers run from 1 through 27, each used once. They overlap RETURNCODE_ values such
     * as 1 and 2, so an int identifies an action only where its family is known.
     */
    int METHOD_GETNEXTBOOKING = 1;
    int METHOD_STARTBOOKING = 2;
    int METHOD_ENDBOOKING = 3;
    int METHOD_SENDSYNTHESIS = 4;
    int METHOD_SENDCARREPORT = 5;
    int METHOD_GETCARREPORT = 6;
    int METHOD_NEWBOOKING = 7;
    int METHOD_GETAVAILABILITIES = 8;
    int METHOD_GETPARKINGS = 9;
    int METHOD_DELETEBOOKING = 10;
    int METHOD_GETVISUALCARREPORT = 11;
    int METHOD_SENDVISUALCARREPORT = 12;
    int METHOD_UPDATEBOOKING = 13;
    int METHOD_SENDPHONEPUBLICKEY = 14;
    int METHOD_GETSERVERPUBLICKEY = 15;
    int METHOD_SHARECARKEY = 16;
    int METHOD_GETTEMPKEYS = 17;
    int METHOD_VALIDATERESETPIN = 18;
    int METHOD_GETCUSTOMERINFO = 19;
    int METHOD_GETFREEVEHICLES = 20;
    int METHOD_GETPERSONALCAR = 21;
    int METHOD_ASKFORENDBOOKING = 22;
    int METHOD_GETCARTOKENS = 23;
    int METHOD_GETJOCKEYKEYS = 24;
    int METHOD_REGISTERUSER = 25;
    int METHOD_ISSTARTEDBOOKING = 26;
    int METHOD_GETSECURETIME = 27;

    /**
     * Codes are grouped by hundreds, and within groups they are declared out of numeric order,
     * such as 905 before 904 and 702 before 701. The groups are 9xx, 8xx, 7xx, 6xx, 5xx, 4xx, 3xx,
     * 2xx and 1xx.
     */
    int RETURNCODE_USERPUBLICKEYNOTFOUND = 905;
    int RETURNCODE_DATENOTWELLFORMATED = 906;
    int RETURNCODE_DESTINATIONNOTFOUND = 904;
    int RETURNCODE_AUTHORIZATIONFAILURE = 903;
    int RETURNCODE_NOSHAREDKEYSFOUND = 902;
    int RETURNCODE_SHARINGNOTAUTHORIZED = 901;

    int RETURNCODE_PARKINGNOTFOUNDWITHGPS = 801;
    int RETURNCODE_NOTCOMPATIBLEWITHFREEFLOATING = 802;

    int RETURNCODE_NOSTATECAR = 702;
    int RETURNCODE_NOVISUALSTATECAR = 703;
    int RETURNCODE_ERORDECODINGFILE = 704;
    int RETURNCODE_UNKNOWNCARPLATE = 701;
    int RETURNCODE_NOCARAVAILABLE = 602;
    int RETURNCODE_PARKINGNOTFOUND = 601;
    int RETURNCODE_PRIVATEBOOKINGNOTALLOWED = 603;
    int RETURNCODE_NOBOOKINGTODELETE = 502;
    int RETURNCODE_NORESERVATIONTOEND = 501;
    int RETURNCODE_ENDNOTALLOWED = 503;
    int RETURNCODE_BOOKINGALREADYSTARTED = 401;
    int RETURNCODE_CANCELNOTALLOWEDBOOKINGSTARTED = 402;
    int RETURNCODE_NOBOOKINGTOSTART = 403;
    int RETURNCODE_NOSTARTEDBOOKING = 202;
    int RETURNCODE_NOBOOKINGCOMING = 201;
    int RETURNCODE_CARINACTIVE = 303;
    int RETURNCODE_KEYONANOTHERPHONE = 304;
    int RETURNCODE_NOFREECARINPARKING = 302;
    /**
     * 100 and 102 equal SekorSIMConsts.RETURNCODE_PIN_FAILED and RETURNCODE_PIN_BLOCKED, so a code
     * must be read against the interface it came from.
     */
    int RETURNCODE_AUTHENTEXCEPTION = 100;
    int RETURNCODE_MISSINGFIELD = 101;
    int RETURNCODE_USERINACTIVE = 102;
    int RETURNCODE_PUSHNOTSENT = 103;
    int RETURNCODE_LOGINFAILED = 120;
    int RETURNCODE_REGISTRATIONFAILED = 121;
    /**
     * Success is 1, the same number as SekorSIMConsts.RETURNCODE_OK_SIM. Together with
     * NOCONNECTION at 2 and the 997 to 999 codes, it falls outside the hundreds groups.
     */
    int RETURNCODE_OK_WS = 1;
    int RETURNCODE_HTTPCLIENTERROR = 998;
    int RETURNCODE_HTTPCONTIERROR = 997;
    int RETURNCODE_UNKNOWNERROR = 999;
    int RETURNCODE_NOCONNECTION = 2;
    /**
     * Unlike the int codes around it, this is a String. Its value oneTempKey matches none of the
     * getTemporaryKey response keys.
     */
    String BUNDLE_GETTEMPORARYKEYS_ONETEMPKEY = "oneTempKey";
}
