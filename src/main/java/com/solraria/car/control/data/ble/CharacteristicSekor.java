/*
 * One expected GATT characteristic: its name, UUID string, access rights and expected byte length.
 * It also holds the discovered BluetoothGattCharacteristic once one is attached, and a
 * registration flag. The flag starts false. BluetoothSekorProfile reads it to pick the notify or
 * indicate characteristics that still need a subscription.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

public class CharacteristicSekor {
    private boolean isRegistered = false;
    private int length;
    private BluetoothSekorProfile.CharacName name;
    /**
     * Stays null until setRealGattCharacteristic is called.
     */
    private BluetoothGattCharacteristic realGattCharacteristic;
    private List<Right> rights;
    /**
     * Compared without regard to case against the string form of a discovered characteristic's
     * UUID.
     */
    private String UUID;

    /**
     * Only NOTIFY and INDICATE make BluetoothSekorProfile hand a characteristic out for
     * subscription.
     */
    public enum Right {
        READ,
        WRITE,
        NOTIFY,
        INDICATE,
        NONE
    }

    public CharacteristicSekor(BluetoothSekorProfile.CharacName name, String uuid, List<Right> rights, int length) {
        this.name = name;
        this.UUID = uuid;
        this.rights = rights;
        this.length = length;
    }

    public BluetoothSekorProfile.CharacName getName() {
        return this.name;
    }

    public void setName(BluetoothSekorProfile.CharacName name) {
        this.name = name;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String uuid) {
        this.UUID = uuid;
    }

    public List<Right> getRights() {
        return this.rights;
    }

    public void setRights(List<Right> rights) {
        this.rights = rights;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public BluetoothGattCharacteristic getRealGattCharacteristic() {
        return this.realGattCharacteristic;
    }

    public void setRealGattCharacteristic(BluetoothGattCharacteristic realGattCharacteristic) {
        this.realGattCharacteristic = realGattCharacteristic;
    }

    public boolean isRegistered() {
        return this.isRegistered;
    }

    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }
}
