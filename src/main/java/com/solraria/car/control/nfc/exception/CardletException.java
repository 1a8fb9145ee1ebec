package com.solraria.car.control.nfc.exception;

import com.solraria.car.control.nfc.enumerator.NfcCode;

/**
 * To test a HCECardlet Exception that will contain a strings with APDU Response Status [STATUS_WORD 1][STATUS_WORD 2].<br>
 * To add complementary information or debug, an error message could be added.
 */
public class CardletException extends Exception {
    private NfcCode m_NfcCode = NfcCode.NO_PRECISE_DIAGNOSIS;

    /**
     * To create a CardletException with an error message thanks to the CardletApduStatus
     *
     * @param errorMessage complement information or error message (for debug)
     * @param nfcCode      return code
     */
    public CardletException(String errorMessage, NfcCode nfcCode) {
        super(errorMessage);
        this.m_NfcCode = nfcCode;
    }

    /**
     * To get the SW code of the exception
     *
     * @return SW code
     */
    public NfcCode getNfcCode() {
        return m_NfcCode;
    }
}
