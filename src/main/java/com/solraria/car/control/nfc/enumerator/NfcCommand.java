package com.solraria.car.control.nfc.enumerator;

/**
 * Nfc Commands
 */
public enum NfcCommand {
    WRITE_EVENTBYTE((byte) 0x18),   // Write EventByte
    AUTH_SK((byte) 0x1A),           // Authenticate Phone against SE
    READ_EVENTBYTE((byte) 0x3A),    // Read EventByte
    READ_PROFILE((byte) 0x40),      // Read Profile
    WRITE_PROFILE((byte) 0x4A),     // Write Profile
    NOTIFY_APP((byte) 0x44),        // Notify App
    READ_SYNTHESIS((byte) 0x50),    // Read Synthesis
    READ_SYNTHESIS_2((byte) 0x52),  // Read Synthesis Streaming Mode
    WRITE_SYNTHESIS((byte) 0x5A),   // Write Synthesis
    WRITE_BUFFER((byte) 0x72),      // Write Buffer Command/Response command
    READ_UUID((byte) 0x74),         // Read UUID
    READ_BUFFER((byte) 0x76),       // Read Buffer Command/Response command
    INS_READ_TOKEN((byte) 0x78),    // Read Token
    INS_AUTH_JK((byte) 0x7A),       // Authenticate Phone against Bk
    SELECT_APDU((byte) 0xA4);       // Select APDU

    private byte mValue;

    NfcCommand(byte pValue) {
        mValue = pValue;
    }

    /**
     * To create an Enumerator of NfcCommand Code from byte.
     *
     * @param pValue byte of the NfcCommand Code desired
     * @return the corresponding NfcCommand Code
     */
    public static NfcCommand valueOf(byte pValue) {
        for (NfcCommand element : NfcCommand.values()) {
            if (element.getValue() == pValue) {
                return element;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns (NFC) INS Value
     *
     * @return the NFC INS [byte]
     */
    public final byte getValue() {
        return mValue;
    }
}
