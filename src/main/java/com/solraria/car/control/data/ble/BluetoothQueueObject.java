/*
 * One pending write: the target characteristic, the bytes to write, and a long id that
 * BluetoothComHelper sets to the creation time in milliseconds.
 */
package com.solraria.car.control.data.ble;

class BluetoothQueueObject {
    private BluetoothSekorProfile.CharacName mCharacName;
    private byte[] data;
    private long id;

    public BluetoothQueueObject(long id, BluetoothSekorProfile.CharacName characteristic, byte[] data) {
        this.id = id;
        this.mCharacName = characteristic;
        this.data = data;
    }

    public BluetoothSekorProfile.CharacName getCharacName() {
        return this.mCharacName;
    }

    public byte[] getData() {
        return this.data;
    }

    public long getId() {
        return this.id;
    }
}
