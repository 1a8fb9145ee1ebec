package com.solraria.car.control.nfc.enumerator;

/**
 * Possible operation via Nfc on the car
 */
public enum NfcOperation {
    LOCK_DOORS,      // Lock the door
    UNLOCK_DOORS,    // Unlock the door
    ENABLE_ENGINE,   // Enable the engine
    DISABLE_ENGINE   // Disable the engine
}
