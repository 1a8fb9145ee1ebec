package com.solraria.car.control.nfc.enumerator;

/**
 * Enumeration for Nfc errors
 */
public enum NfcError {
    /**
     * NFC is not available
     */
    FEATURE_NOT_AVAILABLE,

    /**
     * In operation mode, no operation was expected
     */
    NO_OPERATION,

    /**
     * The operation aborted with no reason
     */
    OPERATION_ABORTED,

    /**
     * Unknown error
     */
    UNKNOWN
}
