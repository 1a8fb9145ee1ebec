/*
 * Emulates a card over NFC host card emulation: each command APDU from a reader is dispatched on
 * its INS byte, and every answer is optional data followed by a two-byte ISO status word built by
 * processResponse. Authentication goes through INS_AUTH_JK, first sending the current token's
 * random (P1 0) and then checking the reader's T2 (P1 1), which sets the two flags that gate one
 * INS_READ_TOKEN and READ_PROFILE until onDeactivated clears them. Token and booking data come
 * from the content provider through getCurrentToken. Synthesis and event byte are kept as hex
 * strings in a private preferences file and are sent to the application by broadcast on
 * NOTIFY_APP. Written event bytes also update the door and motor state kept in the default
 * preferences.
 */
package com.solraria.car.control.nfc.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.objects.EventByte;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.nfc.enumerator.NfcCode;
import com.solraria.car.control.nfc.enumerator.NfcCommand;
import com.solraria.car.control.nfc.exception.CardletException;
import com.solraria.car.control.tools.HexStringConverter;

import java.math.BigInteger;
import java.util.Arrays;

import unnamed.AppLogger;

/**
 * Services to send or receive message with NFC
 */
@SuppressLint("NewApi")
public class NfcHceService extends HostApduService {
    private final static String TAG = "NfcService";
    /**
     * Upper bound, in bytes, on the synthesis data accepted by WRITE_SYNTHESIS; shorter data is
     * zero-padded up to this size before being stored.
     */
    static final int SYNTHESIS_MAX_LENGTH = 48;
    private static final byte[] SELECT_APPLET_RESPONSE = {};
    /**
     * Name of the preferences file holding the synthesis and event byte as hex strings; it is
     * separate from the default preferences used for the UUID and vehicle state.
     */
    private static final String PREFS_CARDLET = "HCECardlet";
    private static final String DATA_SK1 = "";
    private static final String DATA_SK2 = "";
    private static final String DATA_EVENT_BYTE = "EventByte";
    private static final String DATA_SYNTHESIS = "Synthesis";
    private static final String DATA_UUID = "UUID";

    /**
     * Keys in the default preferences under which setVehicleDoorsState and setVehicleMotorState
     * store their int state.
     */
    private final static String PREFERENCE_KEY_VEHICLE_DOORS_STATE = "vehicleDoorsState";
    private final static String PREFERENCE_KEY_VEHICLE_MOTOR_STATE = "vehicleMotorState";

    public final static byte[] APPLET_ID = {};
    /**
     * Fallback hex string returned when no UUID or synthesis has been stored.
     */
    private static final String EMPTY_KEY = "00000000000000000000000000000000"; // EMPTY KEY


    static final int RANDOM_LENGTH = 4;
    /**
     * Offsets into the ISO 7816 command APDU header CLA, INS, P1, P2, Lc, so command data starts
     * at index 5.
     */
    static final int OFFSET_CDATA = 5;
    static final int OFFSET_P1 = 2;
    static final int OFFSET_P2 = 3;

    /**
     * Replaced with a new instance at the start of every processCommandApdu call; only
     * WRITE_EVENTBYTE uses it.
     */
    private SecurityManager mSecurityManager;
    /**
     * Both flags are set together by a matching T2 in INS_AUTH_JK. readTokenAllowed is consumed by
     * one INS_READ_TOKEN, while isAuthenticated stays set for READ_PROFILE until onDeactivated
     * resets both.
     */
    private boolean readTokenAllowed = false;
    private boolean isAuthenticated = false;


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public byte[] processCommandApdu(byte[] pApdu, Bundle extras) {
        // The editor from this preferences file is shared by the WRITE_SYNTHESIS and
        // WRITE_EVENTBYTE cases, which each apply their own change.
        mSecurityManager = new SecurityManager(this);
        byte[] result;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_CARDLET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        byte[] data;
        // At least four bytes are required so that the INS byte at index 1 and P1 at index 2 can
        // be read; a two-byte APDU, for example, is answered with SW_WRONG_DATA alone.
        if (pApdu == null || pApdu.length <= OFFSET_P2) {
            AppLogger.log(Log.ERROR, TAG, "processCommandApdu() APDU too short");
            return processResponse(NfcCode.SW_WRONG_DATA.getResponseValue());
        }
        NfcCommand commandNfc;
        try {
            // The INS byte selects the command; an INS matching no NfcCommand makes valueOf throw
            // and is answered with SW_INS_NOT_SUPPORTED before any case runs.
            commandNfc = NfcCommand.valueOf(pApdu[1]);
        } catch (IllegalArgumentException e) {
            AppLogger.log(Log.ERROR, TAG, "processCommandApdu() Unknown instruction");
            return processResponse(NfcCode.SW_INS_NOT_SUPPORTED.getResponseValue());
        }
        AppLogger.log(Log.VERBOSE, TAG, "processCommandApdu() Command: " + commandNfc + ", length: " + pApdu.length);
        try {
            switch (commandNfc) {
                case SELECT_APDU: {
                    // Answers the select with SELECT_APPLET_RESPONSE followed by the OK status
                    // word; no state is changed.
                    result = processResponse(NfcCode.SW_OK.getResponseValue(), SELECT_APPLET_RESPONSE);
                    break;
                }

                case INS_AUTH_JK: {
                    // Throws CardletException when no booking is in progress or no token row
                    // exists, so both P1 steps fail with SW_INS_CONDITIONS_NOT_SATISFIED in that
                    // situation.
                    TokenObject currentToken = getCurrentToken();
                    // P1 selects the step: 0 returns the random, 1 verifies T2, and any other
                    // value gives SW_CE_WRONG_P1_P2.
                    switch (pApdu[OFFSET_P1]) {
                        // Auth External
                        case 0x0: {
                            // The token's random is stored as hex and sent as raw bytes, so a
                            // stored "0A1B2C3D" leaves as four bytes followed by 90 00.
                            byte[] random = HexStringConverter.hexStringToByteArray(currentToken.getRandom());
                            result = processResponse(NfcCode.SW_OK.getResponseValue(), random);
                            break;
                        }
                        // Auth Verify
                        case 0x1: {
                            // The four data bytes after the header are rendered as hex and
                            // compared case-insensitively with the token's T2; copyOfRange pads
                            // with zeros when the APDU holds fewer than four data bytes.
                            if (!HexStringConverter.byteArrayToHexString(Arrays.copyOfRange(pApdu, OFFSET_CDATA, OFFSET_CDATA + 4)).
                                    equalsIgnoreCase(currentToken.getT2())) {
                                throw new CardletException("Wrong T2", NfcCode.SW_WRONG_DATA);
                            }
                            // This is the only place where either flag is set to true, and it runs
                            // only after T2 matched.
                            readTokenAllowed = true;
                            isAuthenticated = true;
                            result = processResponse(NfcCode.SW_OK.getResponseValue());
                            break;
                        }
                        default: {
                            throw new CardletException("Wrong P1", NfcCode.SW_CE_WRONG_P1_P2);
                        }

                    }

                    break;
                }

                case INS_READ_TOKEN: {
                    // Requires a successful Auth Verify since the last token read or deactivation.
                    if (!readTokenAllowed) {
                        throw new CardletException("No prior authentication for reading tokens", NfcCode.SW_INS_CONDITIONS_NOT_SATISFIED);
                    }
                    TokenObject currentToken = getCurrentToken();
                    byte[] hexToken1 = HexStringConverter.hexStringToByteArray(currentToken.getTokenPart1());
                    byte[] hexToken2 = HexStringConverter.hexStringToByteArray(currentToken.getTokenPart2());
                    // Response data is token part 1 followed directly by part 2; for example, 8
                    // bytes and 8 bytes give 16 data bytes ahead of the status word.
                    byte[] hexToken = new byte[hexToken1.length + hexToken2.length];

                    System.arraycopy(hexToken1, 0, hexToken, 0, hexToken1.length);
                    System.arraycopy(hexToken2, 0, hexToken, hexToken1.length, hexToken2.length);
                    // Cleared before answering, so each verification allows exactly one token
                    // read.
                    readTokenAllowed = false;
                    result = processResponse(NfcCode.SW_OK.getResponseValue(), hexToken);
                    break;
                }

                case AUTH_SK: {
                    // Always refused with SW_INS_CONDITIONS_NOT_SATISFIED.
                    throw new CardletException("No key present", NfcCode.SW_INS_CONDITIONS_NOT_SATISFIED);
                }

                case READ_PROFILE: {
                    // Unlike readTokenAllowed, this flag is not consumed, so the profile can be
                    // read repeatedly after one verification.
                    if (!isAuthenticated) {
                        throw new CardletException("Not authenticated", NfcCode.SW_INS_CONDITIONS_NOT_SATISFIED);
                    }
                    // Takes the booking whose state is 3 and converts its id to minimal big-endian
                    // two's-complement bytes, which for an int is at most four bytes.
                    byte[] hexBooking = BigInteger.valueOf(SekorManager.getInstance().getDB()
                            .getBooking(this, null, "bookings_state = ?", new String[]{"3"}).getIdBookingConti()
                            .intValue()).toByteArray();
                    byte[] booking = new byte[64];
                    // The id is right-aligned in the first four bytes of a 64-byte zero block: id
                    // 300 gives bytes 01 2C, copied to offsets 2 and 3, leaving offsets 0, 1 and 4
                    // to 63 zero.
                    System.arraycopy(hexBooking, 0, booking, 4 - hexBooking.length, hexBooking.length);
                    result = processResponse(NfcCode.SW_OK.getResponseValue(), booking);
                    break;
                }

                case READ_UUID: {
                    // Stored as a hex string in the default preferences and returned as bytes;
                    // EMPTY_KEY is used when no uuid has been stored.
                    byte[] uuid = HexStringConverter.hexStringToByteArray(PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("uuid", EMPTY_KEY));
                    result = processResponse(NfcCode.SW_OK.getResponseValue(), uuid);
                    break;
                }

                case WRITE_PROFILE: {
                    // WRITE_PROFILE, READ_SYNTHESIS, READ_SYNTHESIS_2, READ_BUFFER and
                    // WRITE_BUFFER are all refused with SW_INS_NOT_SUPPORTED.
                    throw new CardletException("Instruction not supported", NfcCode.SW_INS_NOT_SUPPORTED);
                }

                case READ_SYNTHESIS: {
                    throw new CardletException("Instruction not supported", NfcCode.SW_INS_NOT_SUPPORTED);
                }

                case READ_SYNTHESIS_2: {
                    throw new CardletException("Instruction not supported", NfcCode.SW_INS_NOT_SUPPORTED);
                }
                case WRITE_SYNTHESIS: {
                    // Accepts zero to SYNTHESIS_MAX_LENGTH data bytes after the five header bytes;
                    // an APDU of 60 bytes carries 55 data bytes and is refused with SW_WRONG_DATA.
                    if (pApdu.length < OFFSET_CDATA || pApdu.length - OFFSET_CDATA > SYNTHESIS_MAX_LENGTH) {
                        throw new CardletException("Wrong synthesis length", NfcCode.SW_WRONG_DATA);
                    }
                    // Always stored as 48 bytes: 10 data bytes, for example, are followed by 38
                    // zero bytes, giving a 96-character hex string.
                    byte[] hexSynthesis = new byte[SYNTHESIS_MAX_LENGTH];
                    Arrays.fill(hexSynthesis, (byte) 0);
                    System.arraycopy(pApdu, 5, hexSynthesis, 0, pApdu.length - 5);
                    editor.putString(DATA_SYNTHESIS, HexStringConverter.byteArrayToHexString(hexSynthesis));
                    editor.apply();
                    result = processResponse(NfcCode.SW_OK.getResponseValue());
                    break;
                }

                case READ_EVENTBYTE: {
                    // Defaults to "00", one zero byte, when no event byte has been written.
                    String strEventByte = sharedPreferences.getString(DATA_EVENT_BYTE, "00");
                    data = HexStringConverter.hexStringToByteArray(strEventByte);
                    result = processResponse(NfcCode.SW_OK.getResponseValue(), data);
                    break;
                }
                case WRITE_EVENTBYTE: {
                    // At least one data byte is needed because the first data byte is read further
                    // down.
                    if (pApdu.length <= OFFSET_CDATA) {
                        throw new CardletException("Wrong event byte length", NfcCode.SW_WRONG_DATA);
                    }
                    // Every byte after the header is stored, with no upper limit, and the same
                    // bytes are parsed as an EventByte.
                    data = new byte[pApdu.length - 5];
                    Arrays.fill(data, (byte) 0);
                    System.arraycopy(pApdu, 5, data, 0, pApdu.length - 5);
                    editor.putString(DATA_EVENT_BYTE, HexStringConverter.byteArrayToHexString(data));
                    editor.apply();

                    EventByte eventByte = new EventByte(data);
                    // Only four operation and status pairs change the stored vehicle state: LOCK
                    // or UNLOCK with OPERATION_DONE for the doors, and ENGINE_STARTED or
                    // ENGINE_STOPED with OK for the motor. Any other event is stored but has no
                    // further effect.
                    if (eventByte.getOperationExtended() == EventByte.OperationExtended.LOCK &&
                            eventByte.getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE) {
                        NfcHceService.this.setVehicleDoorsState(this, SekorManager.VEHICLE_DOORS_STATE_LOCKED);
                    } else if (eventByte.getOperationExtended() == EventByte.OperationExtended.UNLOCK &&
                            eventByte.getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE) {
                        NfcHceService.this.setVehicleDoorsState(this, SekorManager.VEHICLE_DOORS_STATE_UNLOCKED);
                    } else if (eventByte.getOperationExtended() == EventByte.OperationExtended.ENGINE_STARTED &&
                            eventByte.getStatusExtended() == EventByte.StatusExtended.OK) {
                        NfcHceService.this.setVehicleMotorState(this, SekorManager.VEHICLE_MOTOR_STATE_START);
                    } else if (eventByte.getOperationExtended() == EventByte.OperationExtended.ENGINE_STOPED &&
                            eventByte.getStatusExtended() == EventByte.StatusExtended.OK) {
                        NfcHceService.this.setVehicleMotorState(this, SekorManager.VEHICLE_MOTOR_STATE_STOP);
                    }

                    // The value of the first data byte decides whether SK1, SK2 or neither is
                    // erased; this runs regardless of the state update above.
                    if (pApdu[5] == 52) {
                        mSecurityManager.eraseSK1();
                    } else if (pApdu[5] == 55) {
                        mSecurityManager.eraseSK2();
                    }

                    result = processResponse(NfcCode.SW_OK.getResponseValue());
                    break;
                }

                case READ_BUFFER: {
                    throw new CardletException("Instruction not supported", NfcCode.SW_INS_NOT_SUPPORTED);
                }
                case WRITE_BUFFER: {
                    throw new CardletException("Instruction not supported", NfcCode.SW_INS_NOT_SUPPORTED);
                }
                case NOTIFY_APP: {
                    // Gathers the stored synthesis (EMPTY_KEY when none) and event byte ("00" when
                    // none) into a bundle for the application, tagged with
                    // DO_GET_EVENTBYTE_AND_SYNTHESIS and OK.
                    Bundle bundle = new Bundle();
                    String strSynthesis = sharedPreferences.getString(DATA_SYNTHESIS, EMPTY_KEY);
                    data = HexStringConverter.hexStringToByteArray(strSynthesis);
                    bundle.putByteArray("synthesis", data);
                    strSynthesis = sharedPreferences.getString(DATA_EVENT_BYTE, "00");
                    data = HexStringConverter.hexStringToByteArray(strSynthesis);
                    bundle.putSerializable("eventByte", new EventByte(data));
                    broadcastEventToApplication(this, bundle, SekorManager.Command.DO_GET_EVENTBYTE_AND_SYNTHESIS, SekorManager.ReturnCode.OK);
                    result = processResponse(NfcCode.SW_OK.getResponseValue());
                    break;
                }

                default: {
                    throw new CardletException("Instruction not supported", NfcCode.SW_INS_NOT_SUPPORTED);
                }
            }
        } catch (CardletException e) {
            // Every refusal thrown in the switch ends here and is answered with the status word
            // carried by the exception, with no data.
            AppLogger.log(Log.ERROR, TAG, "processCommandApdu() CardletException: " + e.getLocalizedMessage());
            result = processResponse(e.getNfcCode().getResponseValue());
        } catch (BookingException | SekorException e) {
            // Checked booking or manager errors are reported as conditions not satisfied;
            // unchecked exceptions are not caught here.
            result = processResponse(NfcCode.SW_INS_CONDITIONS_NOT_SATISFIED.getResponseValue());
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void onDeactivated(int i) {
        // Clearing both flags means a new tap or reselection must authenticate again before
        // reading tokens or the profile.
        readTokenAllowed = false;
        isAuthenticated = false;
        // Any reason other than DEACTIVATION_DESELECTED is logged as link loss.
        AppLogger.log(Log.VERBOSE, TAG, "onDeactivated() Reason: " + ((i == DEACTIVATION_DESELECTED) ? "DEACTIVATION_DESELECTED" : "DEACTIVATION_LINK_LOSS"));
    }

    /**
     * Method to broadcast data to the application
     *
     * @param pContext    Application context
     * @param pBundle     Bundle with data
     * @param pCommand    Method corresponding to the data
     * @param pReturnCode Result of the operation
     */
    private void broadcastEventToApplication(Context pContext, Bundle pBundle, SekorManager.Command pCommand, SekorManager.ReturnCode pReturnCode) {
        // The intent uses SekorManager.ACTION_RECEIVER as its action, and results travel as a
        // bundle under the "resultData" extra.
        Intent intent = new Intent(SekorManager.ACTION_RECEIVER);

        // A bundle is created only when both command and return code are given, so a call with a
        // null bundle and a missing command or code sends nothing.
        if ((pBundle == null) && (pCommand != null) && (pReturnCode != null)) {
            pBundle = new Bundle();
        }

        if (pBundle != null) {
            // Add result method and return code
            pBundle.putString("resultCode", pReturnCode.toString());
            pBundle.putString("resultMethod", pCommand.toString());

            intent.putExtra("resultData", pBundle);
            AppLogger.log(Log.VERBOSE, TAG, "broadcastEventToApplication() Start");

            // A null context logs a warning instead of broadcasting.
            if (pContext != null) {
                pContext.sendBroadcast(intent);
            } else {
                AppLogger.log(Log.WARN, TAG, "broadcastEventToApplication() Context is null, send broadcast aborted");
            }
        } else {
            AppLogger.log(Log.WARN, TAG, "broadcastEventToApplication() Method and return code have not been declared");
        }
    }

    /**
     * to process response APDU of a selected Cardlet
     *
     * @param responseError status (error or normal) of the response
     * @param data          data returned by the Cardlet
     * @return apdu: returned APDU
     */
    private byte[] processResponse(byte[] responseError, byte[] data) {
        // Output layout is data then status word: data AB CD with SW_OK gives AB CD 90 00, while
        // null or zero-length data gives just the two status bytes.
        byte[] response = new byte[responseError.length];

        if ((data != null) && (data.length > 0)) {
            response = new byte[responseError.length + data.length];
            System.arraycopy(data, 0, response, 0, data.length);
            System.arraycopy(responseError, 0, response, data.length, responseError.length);
        } else {
            System.arraycopy(responseError, 0, response, 0, responseError.length);
        }
        // Only the status word is logged, the data may hold token material
        AppLogger.log(Log.DEBUG, TAG, "Nfc result status: " + HexStringConverter.byteArrayToHexString(responseError));
        return response;
    }

    /**
     * to process response APDU of a selected Cardlet (without data)
     *
     * @param responseError status (error or normal) of the response
     * @return apdu: returned APDU
     */
    private byte[] processResponse(byte[] responseError) {
        return this.processResponse(responseError, null);
    }


    private TokenObject getCurrentToken() throws CardletException {
        TokenObject currentToken = new TokenObject();
        // A booking in the in-progress state must exist before any token is handed out; without
        // one, or when the query returns no cursor, the reader gets
        // SW_INS_CONDITIONS_NOT_SATISFIED.
        Cursor bookingCursor = getApplication().getContentResolver().query(CarControlContract.BOOKING_URI, null,
                "bookings_state = ?", new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS)}, null);
        if (bookingCursor == null || !bookingCursor.moveToFirst()) {
            if (bookingCursor != null) {
                bookingCursor.close();
            }
            throw new CardletException("No key present", NfcCode.SW_INS_CONDITIONS_NOT_SATISFIED);
        }
        bookingCursor.close();

        // The first row of the token table is used, with no selection tying it to the booking
        // found above.
        Cursor tokenCursor = getApplication().getContentResolver().query(CarControlContract.TOKEN_URI, null, null, null, null);
        if (tokenCursor == null || !tokenCursor.moveToFirst()) {
            if (tokenCursor != null) {
                tokenCursor.close();
            }
            throw new CardletException("No key present", NfcCode.SW_INS_CONDITIONS_NOT_SATISFIED);
        }
        // The cursor is closed only after populateObjectWithCursor has read the row.
        currentToken.populateObjectWithCursor(tokenCursor);
        if (tokenCursor != null) {
            tokenCursor.close();
        }
        return currentToken;
    }

    /**
     * Method to save the motor state
     *
     * @param pContext   Application context
     * @param pMotorState State of the motor to set
     */
    public void setVehicleMotorState(Context pContext, int pMotorState) {
        // Stored with apply, which writes asynchronously; the log labels any value other than
        // VEHICLE_MOTOR_STATE_START as stopped.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor preferencesEditor = sharedPref.edit();

        AppLogger.log(Log.DEBUG, TAG, "setVehicleMotorState() Set vehicle motor state to: " + ((pMotorState == SekorManager.VEHICLE_MOTOR_STATE_START) ? "Started" : "Stopped"));
        preferencesEditor.putInt(PREFERENCE_KEY_VEHICLE_MOTOR_STATE, pMotorState);
        preferencesEditor.apply();
    }

    /**
     * Method to save the doors state
     *
     * @param pContext   Application context
     * @param pDoorState State of the doors to set
     */
    public void setVehicleDoorsState(Context pContext, int pDoorState) {
        // Follows the same scheme as setVehicleMotorState; any value other than
        // VEHICLE_DOORS_STATE_LOCKED is logged as unlocked.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor preferencesEditor = sharedPref.edit();

        AppLogger.log(Log.DEBUG, TAG, "setVehicleDoorsState() Set vehicle doors state to: " + ((pDoorState == SekorManager.VEHICLE_DOORS_STATE_LOCKED) ? "Locked" : "Unlocked"));
        preferencesEditor.putInt(PREFERENCE_KEY_VEHICLE_DOORS_STATE, pDoorState);
        preferencesEditor.apply();
    }

}
