package com.solraria.car.control.exception;

public class SekorException extends Exception {
    // Enumerator for return codes
    public enum ReturnCode {
        OK,                     // No issue occurs
        DEVICE_NOT_FOUND,       // BLE Device is not found
        TIMEOUT,                // Timeout occurs
        BLUETOOTH_OFF,          // Bluetooth is deactivated on the mobile
        BLE_NOT_COMPATIBLE,      // BLE is not supported on the mobile
        WRONG_PARAMETER,        // At least on of the parameters are wrong
        NO_BLUETOOTH,           // Bluetooth is not supported on the mobile
        MISSING_PERMISSION,     // The mobile does not have enough permissions
        SERVICE_ERROR           // An error occurred in the service
    }


    private ReturnCode mReturnCode; // Return code


    public SekorException(String message) {
        super(message);
    }


    public SekorException(ReturnCode returnCode, String message) {
        super(message);
        mReturnCode = returnCode;
    }


    public ReturnCode getReturnCode() {
        return mReturnCode;
    }


}
