/*
 * Maps the integer codes from the web service and the SIM layer onto ReturnCode and Command
 * values, and hands callers the constant's name as a String. Each public method delegates to a
 * switch that folds several raw codes into one value where they mean the same outcome. Any code
 * without a case falls to a catch-all value, so the methods never throw and never return null. The
 * methods hold no state, so they can be called in any order and from any thread.
 */
package com.solraria.car.control.tools;

import com.solraria.car.control.SekorManager.Command;
import com.solraria.car.control.SekorManager.ReturnCode;
import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.data.consts.SekorWSConsts;

/**
 * Turns the codes of the web service and of the SIM into the names of {@link ReturnCode} and
 * {@link Command} that the application receives.
 */
public class CalculateConstants {

    /**
     * Returns the enum name, not the enum itself. For example, RETURNCODE_PARKINGNOTFOUND gives
     * the string "PARKING_NOT_FOUND".
     */
    public static String getWSResultCode(int wsCode) {
        return getWSReturnCode(wsCode).name();
    }

    /**
     * Each case label must be a distinct compile-time constant, so two SekorWSConsts codes that
     * share a value would stop compilation rather than silently shadow one another.
     */
    private static ReturnCode getWSReturnCode(int wsCode) {
        switch (wsCode) {
            case SekorWSConsts.RETURNCODE_OK_WS:
                return ReturnCode.OK;
            case SekorWSConsts.RETURNCODE_NOCONNECTION:
                return ReturnCode.NO_CONNECTION;
            case SekorWSConsts.RETURNCODE_AUTHENTEXCEPTION:
                return ReturnCode.AUTHENTICATION_FAILED;
            // A missing field and a badly formatted date both mean the request was wrong, so both
            // give WRONG_REQUEST_PARAMETERS.
            case SekorWSConsts.RETURNCODE_MISSINGFIELD:
            case SekorWSConsts.RETURNCODE_DATENOTWELLFORMATED:
                return ReturnCode.WRONG_REQUEST_PARAMETERS;
            case SekorWSConsts.RETURNCODE_USERINACTIVE:
                return ReturnCode.USER_DISABLED;
            case SekorWSConsts.RETURNCODE_PUSHNOTSENT:
                return ReturnCode.PUSH_NOT_SENT;
            case SekorWSConsts.RETURNCODE_LOGINFAILED:
                return ReturnCode.LOGIN_FAILED;
            case SekorWSConsts.RETURNCODE_REGISTRATIONFAILED:
                return ReturnCode.REGISTER_USER_FAILED;
            case SekorWSConsts.RETURNCODE_NOBOOKINGCOMING:
                return ReturnCode.NO_NEXT_BOOKING;
            // Having no started booking and having no reservation to end both report
            // NO_BOOKING_TO_END.
            case SekorWSConsts.RETURNCODE_NOSTARTEDBOOKING:
            case SekorWSConsts.RETURNCODE_NORESERVATIONTOEND:
                return ReturnCode.NO_BOOKING_TO_END;
            // Whether the parking is full or no car exists at all, the caller sees the same
            // NO_CAR_AVAILABLE.
            case SekorWSConsts.RETURNCODE_NOFREECARINPARKING:
            case SekorWSConsts.RETURNCODE_NOCARAVAILABLE:
                return ReturnCode.NO_CAR_AVAILABLE;
            case SekorWSConsts.RETURNCODE_CARINACTIVE:
                return ReturnCode.CAR_DISABLED;
            case SekorWSConsts.RETURNCODE_KEYONANOTHERPHONE:
                return ReturnCode.KEY_IN_ANOTHER_DEVICE;
            // Cancelling a started booking is reported like starting it twice, as
            // BOOKING_ALREADY_STARTED.
            case SekorWSConsts.RETURNCODE_BOOKINGALREADYSTARTED:
            case SekorWSConsts.RETURNCODE_CANCELNOTALLOWEDBOOKINGSTARTED:
                return ReturnCode.BOOKING_ALREADY_STARTED;
            case SekorWSConsts.RETURNCODE_NOBOOKINGTOSTART:
                return ReturnCode.NO_BOOKING_TO_START;
            case SekorWSConsts.RETURNCODE_NOBOOKINGTODELETE:
                return ReturnCode.NO_BOOKING_TO_DELETE;
            case SekorWSConsts.RETURNCODE_ENDNOTALLOWED:
                return ReturnCode.END_BOOKING_NOT_ALLOWED;
            case SekorWSConsts.RETURNCODE_PARKINGNOTFOUND:
                return ReturnCode.PARKING_NOT_FOUND;
            case SekorWSConsts.RETURNCODE_PRIVATEBOOKINGNOTALLOWED:
                return ReturnCode.NO_PRIVATE_BOOKING;
            case SekorWSConsts.RETURNCODE_UNKNOWNCARPLATE:
                return ReturnCode.UNKNOWN_CAR;
            case SekorWSConsts.RETURNCODE_NOSTATECAR:
                return ReturnCode.NO_DETAILED_STATE_CAR;
            case SekorWSConsts.RETURNCODE_NOVISUALSTATECAR:
                return ReturnCode.NO_VISUAL_STATE_CAR;
            case SekorWSConsts.RETURNCODE_ERORDECODINGFILE:
                return ReturnCode.ERROR_DECODING_FILE;
            case SekorWSConsts.RETURNCODE_PARKINGNOTFOUNDWITHGPS:
                return ReturnCode.PARKING_NOT_FOUND_WITH_GPS;
            case SekorWSConsts.RETURNCODE_NOTCOMPATIBLEWITHFREEFLOATING:
                return ReturnCode.FREE_FLOATING_INCOMPATIBLE;
            case SekorWSConsts.RETURNCODE_SHARINGNOTAUTHORIZED:
                return ReturnCode.SHARING_KEY_NOT_ALLOWED;
            case SekorWSConsts.RETURNCODE_NOSHAREDKEYSFOUND:
                return ReturnCode.NO_SHARED_KEY_FOUND;
            case SekorWSConsts.RETURNCODE_AUTHORIZATIONFAILURE:
                return ReturnCode.AUTHORIZATION_FAILED;
            case SekorWSConsts.RETURNCODE_DESTINATIONNOTFOUND:
                return ReturnCode.PHONE_NUMBER_NOT_FOUND;
            case SekorWSConsts.RETURNCODE_USERPUBLICKEYNOTFOUND:
                return ReturnCode.USER_PUBLIC_KEY_NOT_FOUND;
            case SekorWSConsts.RETURNCODE_HTTPCONTIERROR:
                return ReturnCode.SEKOR_SERVER_DOWN;
            case SekorWSConsts.RETURNCODE_HTTPCLIENTERROR:
                return ReturnCode.CLIENT_SERVER_DOWN;
            // Any web-service code added later without a case here reaches the application as
            // "UNKNOWN_ERROR" instead of failing.
            default:
                return ReturnCode.UNKNOWN_ERROR;
        }
    }

    /**
     * Works like getWSResultCode but takes SIM-layer codes and calls name() in each branch
     * directly. For example, RETURNCODE_PIN_BLOCKED gives "PIN_BLOCKED".
     */
    public static String getSIMResultCode(int simCode) {
        switch (simCode) {
            // A retrieved key counts as plain success, so callers cannot tell it apart from
            // RETURNCODE_OK_SIM by this result.
            case SekorSIMConsts.RETURNCODE_OK_SIM:
            case SekorSIMConsts.RETURNCODE_KEY_RETRIEVED:
                return ReturnCode.OK.name();
            case SekorSIMConsts.RETURNCODE_SIM_FAILURE:
                return ReturnCode.SIM_ACCESS_FAILED.name();
            case SekorSIMConsts.RETURNCODE_APDU_FAILURE:
                return ReturnCode.APDU_PROCESS_FAILED.name();
            case SekorSIMConsts.RETURNCODE_CMD_NOT_FOUND:
                return ReturnCode.COMMAND_NOT_FOUND.name();
            case SekorSIMConsts.RETURNCODE_SERVICE_USELESS:
                return ReturnCode.SECURE_SERVICE_NOT_COMPATIBLE.name();
            case SekorSIMConsts.RETURNCODE_PIN_FAILED:
                return ReturnCode.PIN_FAILED.name();
            case SekorSIMConsts.RETURNCODE_PIN_BLOCKED:
                return ReturnCode.PIN_BLOCKED.name();
            case SekorSIMConsts.RETURNCODE_PIN_UPDATE_FAILED:
                return ReturnCode.PIN_UPDATE_FAILED.name();
            // Any SIM code not listed gives "UNKNOWN_ERROR".
            default:
                return ReturnCode.UNKNOWN_ERROR.name();
        }
    }

    /**
     * Names the Command that a web-service method identifier belongs to, so a result can be
     * matched to the action that asked for it. For example, METHOD_SHARECARKEY gives
     * "DO_SHARE_KEY".
     */
    public static String getWSResultMethod(int action) {
        return getWSCommand(action).name();
    }

    private static Command getWSCommand(int action) {
        switch (action) {
            case SekorWSConsts.METHOD_GETNEXTBOOKING:
                return Command.DO_GET_NEXT_BOOKING;
            // Checking whether a booking has started is reported as the start-booking command, so
            // its result reaches the same handling as METHOD_STARTBOOKING.
            case SekorWSConsts.METHOD_STARTBOOKING:
            case SekorWSConsts.METHOD_ISSTARTEDBOOKING:
                return Command.DO_START_BOOKING;
            // Asking to end a booking and ending it both report DO_END_BOOKING.
            case SekorWSConsts.METHOD_ENDBOOKING:
            case SekorWSConsts.METHOD_ASKFORENDBOOKING:
                return Command.DO_END_BOOKING;
            case SekorWSConsts.METHOD_SENDSYNTHESIS:
                return Command.DO_SEND_SYNTHESIS;
            case SekorWSConsts.METHOD_SENDCARREPORT:
                return Command.DO_SEND_REPORT;
            case SekorWSConsts.METHOD_GETCARREPORT:
                return Command.DO_GET_REPORT;
            case SekorWSConsts.METHOD_NEWBOOKING:
                return Command.DO_NEW_BOOKING;
            case SekorWSConsts.METHOD_GETAVAILABILITIES:
                return Command.DO_GET_CAR_AVAILABILITIES;
            case SekorWSConsts.METHOD_GETPARKINGS:
                return Command.DO_GET_PARKINGS;
            case SekorWSConsts.METHOD_DELETEBOOKING:
                return Command.DO_DELETE_BOOKING;
            case SekorWSConsts.METHOD_GETVISUALCARREPORT:
                return Command.DO_GET_VISUAL_REPORT;
            case SekorWSConsts.METHOD_SENDVISUALCARREPORT:
                return Command.DO_SEND_VISUAL_REPORT;
            case SekorWSConsts.METHOD_UPDATEBOOKING:
                return Command.DO_UPDATE_BOOKING;
            case SekorWSConsts.METHOD_SENDPHONEPUBLICKEY:
                return Command.DO_SEND_PUBLIC_KEY;
            case SekorWSConsts.METHOD_GETSERVERPUBLICKEY:
                return Command.DO_GET_SERVER_PUBLIC_KEY;
            case SekorWSConsts.METHOD_SHARECARKEY:
                return Command.DO_SHARE_KEY;
            case SekorWSConsts.METHOD_GETTEMPKEYS:
                return Command.DO_GET_TEMPORARY_KEYS;
            case SekorWSConsts.METHOD_VALIDATERESETPIN:
                return Command.DO_VALIDATE_RESET_PIN;
            case SekorWSConsts.METHOD_GETCUSTOMERINFO:
                return Command.DO_GET_CUSTOMER_INFO;
            case SekorWSConsts.METHOD_GETFREEVEHICLES:
                return Command.DO_GET_FREE_VEHICLES;
            case SekorWSConsts.METHOD_GETPERSONALCAR:
                return Command.DO_GET_PERSONALCAR;
            case SekorWSConsts.METHOD_GETCARTOKENS:
                return Command.DO_GET_CAR_TOKENS;
            case SekorWSConsts.METHOD_GETJOCKEYKEYS:
                return Command.DO_GET_JOCKEY_KEYS;
            case SekorWSConsts.METHOD_REGISTERUSER:
                return Command.DO_REGISTER_USER;
            // Unmapped method identifiers give UNKNOWN_METHOD, so a caller must be ready for a
            // name that matches no action.
            default:
                return Command.UNKNOWN_METHOD;
        }
    }
}
