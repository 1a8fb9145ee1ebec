package com.solraria.car.control.nfc.exception;

import com.solraria.car.control.nfc.enumerator.NfcError;

/**
 * Exception class for NFC operation failure
 */
public class NfcException extends Exception {
    private NfcError m_NfcError = NfcError.UNKNOWN;

    /**
     * Create an exception with a message
     *
     * @param message error message for exception
     */
    public NfcException(String message) {
        super(message);
    }

    /**
     * Create an exception with a NFC error
     *
     * @param message  error message for exception
     * @param nfcError NFC error
     */
    public NfcException(String message, NfcError nfcError) {
        super(message);
        m_NfcError = nfcError;
    }

    /**
     * To get the NFC operation error associated with the exception
     *
     * @return NFC error
     */
    public NfcError getNfcError() {
        return m_NfcError;
    }
}
