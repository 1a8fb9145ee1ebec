/*
 * Maps vehicle actions to the one-byte codes sent to the car over BLE, and maps a received byte
 * back to an action with valueOf(byte).
 */
package com.solraria.car.control.data.ble;

public enum BluetoothActionEnum {
    LOCK((byte) 1),
    UNLOCK((byte) 2),
    AUTH_START((byte) 3),
    END_AUTH_START((byte) 4),
    PASE_AUTHENT((byte) 5),
    GET_RND((byte) 16),
    /**
     * RSSI_PROXIMITY and ASK_RANDOM both use code 48, so valueOf(48) returns RSSI_PROXIMITY and
     * never ASK_RANDOM.
     */
    RSSI_PROXIMITY((byte) 48),
    ASK_RANDOM((byte) 48),
    UNNAMED_ACTION_1((byte) 9),
    UNNAMED_ACTION_2((byte) 10),
    UNNAMED_ACTION_3((byte) 11),
    UNNAMED_ACTION_4((byte) 12),
    UNNAMED_ACTION_5((byte) 13),
    UNNAMED_ACTION_6((byte) 14),
    RANDOM_T1((byte) 0),
    ASK_RANDOM_TIME((byte) -6),
    WRITE_TIME((byte) -5),
    GET_VEHICLE_DATA((byte) -4),
    DISCONNECTION((byte) -3),
    CONNECTION((byte) -2),
    NONE((byte) -1);

    private byte value;

    BluetoothActionEnum(byte value) {
        this.value = value;
    }

    /**
     * Reverse lookup from a received byte. Codes 4, 9 to 14, -6, -5, -1 and any unlisted byte
     * return NONE.
     */
    public static BluetoothActionEnum valueOf(byte action) {
        switch (action) {
            case -4:
                return GET_VEHICLE_DATA;
            case -3:
                return DISCONNECTION;
            case -2:
                return CONNECTION;
            case 0:
                return RANDOM_T1;
            case 1:
                return LOCK;
            case 2:
                return UNLOCK;
            case 3:
                return AUTH_START;
            case 5:
                return PASE_AUTHENT;
            case 16:
                return GET_RND;
            case 48:
                return RSSI_PROXIMITY;
            default:
                return NONE;
        }
    }

    /**
     * This byte becomes the first byte of both 19-byte checks built by BluetoothComHelper. For
     * example, UNLOCK puts 2 there.
     */
    public final byte getValue() {
        return this.value;
    }
}
