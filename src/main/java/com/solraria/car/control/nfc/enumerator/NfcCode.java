package com.solraria.car.control.nfc.enumerator;

/**
 * The ISO defines several status of answers (Response codes)
 */
public enum NfcCode {
    // To know if the answer is correct or not, the status combination is added to the answer
    /**
     * <b>9000 OK</b><br>
     * The bytes added to the answer correspond to the success.
     */
    SW_OK(new byte[]{(byte) 0x90, (byte) 0x0}),

    /**
     * <b>INS Not Supported</b><br>
     * This error is sent when the INS byte is not supported.
     */
    SW_INS_NOT_SUPPORTED(new byte[]{(byte) 0x6D, (byte) 0x00}),

    /**
     * <b>INS Conditions Not Satisfied</b><br>
     * This error is sent when the INS cannot be execute since conditions are not satisfied.
     */
    SW_INS_CONDITIONS_NOT_SATISFIED(new byte[]{(byte) 0x69, (byte) 0x85}),

    /**
     * <b>Wrong data</b><br>
     * This error is sent when the transmitted data does not match the validation criteria.
     */
    SW_WRONG_DATA(new byte[]{(byte) 0x6A, (byte) 0x80}),

    /**
     * <b>Security Wrong Parameter 1 or 2</b><br>
     * This error is sent when P1 or P2 value is wrong.
     */
    SW_CE_WRONG_P1_P2(new byte[]{(byte) 0x6B, (byte) 0x00}),

    /**
     * <b>Technical problem with no precise diagnosis</b><br>
     * This error is sent for technical problems with no precise diagnosis.<br>
     * It's the default value.
     */
    NO_PRECISE_DIAGNOSIS(new byte[]{(byte) 0x6F, (byte) 0x00});

    private byte[] mResponseValue;

    NfcCode(byte[] pResponseValue) {
        mResponseValue = pResponseValue;
    }

    /**
     * to know the SW code to return
     *
     * @return the SW code
     */
    public final byte[] getResponseValue() {
        return mResponseValue;
    }
}
