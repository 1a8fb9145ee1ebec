/*
 * Holds string keys and integer codes as compile-time interface constants: KEY_ strings,
 * RETURNCODE_ results and CMD_ command numbers. KEY_RANDOM, KEY_UUID, KEY_GCM_REG_ID,
 * KEY_DATE_LIMIT and KEY_MILEAGE_LIMIT also exist in SekorWSConsts, some with different values. A
 * class implementing both interfaces must therefore qualify these names, or the reference is
 * ambiguous and does not compile.
 */
package com.solraria.car.control.data.consts;

public interface SekorSIMConsts {

    String KEY_RANDOM = "random";
    String KEY_PIN = "pin";
    String KEY_NFC_SUPPORT = "nfc_support";
    String KEY_GCM_REG_ID = "gcmRegId";
    String KEY_CAR_KEY = "keycar";
    String KEY_MILEAGE_LIMIT = "mileagelimitKey";
    String KEY_DATE_LIMIT = "dateLimitKey";
    String KEY_BUFFER_CAR = "bufferCar";
    String KEY_PUBLIC_KEY = "mypublicKey";
    String KEY_SERVER_PUBLIC_KEY = "serverPublicKey";
    String KEY_USER_PROFILE = "userProfile";
    String KEY_SIM_RECEIVER = "receiverSIM";
    String KEY_CMD = "command";
    String KEY_SYNTHESIS = "synthesis";
    String KEY_T2 = "t2";
    String KEY_UUID = "uuid";
    String KEY_EVENT_BYTE = "eventByte";
    String KEY_NEW_PIN = "newpin";
    String KEY_SK_AUTHENTICATION_DATA = "skAuthenticationData";
    String KEY_CIPHERED_KEY = "cipheredKey";
    String KEY_TEMPORARY_KEY = "temporaryKey";
    String KEY_SHARING_PARAMETERS = "shareParameters";

    /**
     * The sign does not separate outcomes: 100, 102 and 110 are positive yet named as PIN
     * failures. Codes 1 and 3 equal CMD_READ_EB and CMD_READ_SYNTHESIS, so a bare int only makes
     * sense once its family is known.
     */
    public final static int RETURNCODE_OK_SIM = 1;
    public final static int RETURNCODE_APDU_FAILURE = -2;
    public final static int RETURNCODE_SIM_FAILURE = -1;
    public final static int RETURNCODE_PIN_FAILED = 100;
    public final static int RETURNCODE_PIN_BLOCKED = 102;
    public final static int RETURNCODE_PIN_UPDATE_FAILED = 110;
    public final static int RETURNCODE_KEY_RETRIEVED = 3;
    public final static int RETURNCODE_CMD_NOT_FOUND = -3;
    public final static int RETURNCODE_SERVICE_USELESS = -4;

    /* COMMANDS VALUE*/
    public final static int CMD_READ_EB = 1;
    public final static int CMD_WRITE_EB = 2;
    public final static int CMD_READ_SYNTHESIS = 3;
    public final static int CMD_AUTH_SK = 4;
    /**
     * Value 5 is skipped before this constant and 7 after it, so command numbers are not dense and
     * cannot serve directly as array indices or loop bounds.
     */
    public final static int CMD_READ_SYNTHESIS_2 = 6;
    public final static int CMD_WRITE_BUFFER = 8;
    public final static int CMD_READ_BUFFER = 9;
    public final static int CMD_READ_PROFILE = 10;
    public final static int CMD_WRITE_PROFILE = 11;
    public final static int CMD_READ_UUID = 12;
    public final static int CMD_SHARE_KEY = 13;
    public final static int CMD_VERIFY_PIN = 14;
    public final static int CMD_UPDATE_PIN = 15;
    public final static int CMD_GET_RANDOM = 16;
    public final static int CMD_WRITE_CAR_KEY = 17;
    public final static int CMD_MANAGE_PIN = 18;
    public final static int CMD_PUT_TEMPORARY_KEY = 19;
    public final static int CMD_PROVISION_SERVER_KEY = 20;
    public final static int CMD_READ_EB_AND_SYNTHESIS = 21;
    public final static int CMD_READ_EB_AND_SYNTHESIS_2 = 22;

    /**
     * These three are declared in the order 218, 217, 219 rather than numeric order, and they sit
     * far above the 1 to 22 range of the other commands.
     */
    public final static int CMD_WRITE_CAR_KEY_FIRST = 218;
    public final static int CMD_WRITE_CAR_KEY_READ_PROFILE = 217;
    public final static int CMD_WRITE_CAR_KEY_SECOND = 219;

}
