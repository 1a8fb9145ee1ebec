/*
 * Connection and adapter states for the link to the vehicle.
 */
package com.solraria.car.control.data.ble;

public enum BluetoothStateConnection {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    BLUETOOTH_ON,
    BLUETOOTH_OFF
}
