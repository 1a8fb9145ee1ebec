/*
 * Describes the expected layout of the vehicle's GATT app service: eight characteristics, each
 * with a UUID, access rights and byte length, plus the notification descriptor UUID. After
 * discovery, fillBluetoothSekorProfile passes every discovered characteristic to the ServiceSekor.
 * getNextCharacteristicToRegisterOn then hands out the notify or indicate characteristics one per
 * call for subscription. getCharacNameFromCharacteristic maps an incoming characteristic back to
 * its name by UUID.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import unnamed.AppLogger;

public class BluetoothSekorProfile {
    private static final String TAG = "BluetoothSekorProfile";
    private String deviceName = null;
    private String deviceAddress = null;
    /**
     * This is the standard Bluetooth Client Characteristic Configuration descriptor UUID, the
     * descriptor written to turn on notifications.
     */
    private UUID descriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Double-brace initialisation builds anonymous ArrayList subclasses. List order sets the order
     * in which characteristics are handed out for registration.
     */
    private ServiceSekor appService = new ServiceSekor("b4d1dce6-7f8e-4798-a237-b201df522a7e", new ArrayList<CharacteristicSekor>() {
        {
            // Only EVENT_BYTE, TIME_SET and KEY carry NOTIFY and none carry INDICATE. Registration
            // therefore goes EVENT_BYTE, then TIME_SET, then KEY, and then returns null.
            add(new CharacteristicSekor(CharacName.EVENT_BYTE, "93b831a8-8335-44b6-8e94-356477aefbbc", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.NOTIFY);
                }
            }, 1));
            add(new CharacteristicSekor(CharacName.SYNTHESIS_1, "78053ddb-b876-43d1-8e46-fe8a045f4153", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.READ);
                }
            }, 21));
            add(new CharacteristicSekor(CharacName.SYNTHESIS_2, "1608635f-35c7-42e0-9218-dd18c9347a3c", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.READ);
                }
            }, 21));
            add(new CharacteristicSekor(CharacName.TOKEN_1, "3a03bd28-45ce-48ae-8451-acf26f28396b", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.WRITE);
                }
            }, 19));
            add(new CharacteristicSekor(CharacName.TOKEN_2, "6e87b30f-dbf8-4e17-b990-6838744802f1", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.WRITE);
                }
            }, 19));
            add(new CharacteristicSekor(CharacName.GPS, "5f973ccc-5105-41c7-9fe4-de6b614a66d7", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.READ);
                }
            }, 12));
            add(new CharacteristicSekor(CharacName.TIME_SET, "1258387b-8c06-45cc-9938-4ec602c94bfa", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.WRITE);
                    add(CharacteristicSekor.Right.NOTIFY);
                }
            }, 17));
            add(new CharacteristicSekor(CharacName.KEY, "c42c072c-130a-4865-a393-c800d6087abe", new ArrayList<CharacteristicSekor.Right>() {
                {
                    add(CharacteristicSekor.Right.WRITE);
                    add(CharacteristicSekor.Right.NOTIFY);
                }
            }, 9));
        }
    });

    /**
     * The four REFLASH_ names have no entry in the service list, so UUID lookup never returns
     * them.
     */
    public enum CharacName {
        REFLASH_RX,
        REFLASH_TX,
        REFLASH_FLAG,
        REFLASH_VERSION,
        EVENT_BYTE,
        KEY,
        GPS,
        SYNTHESIS_1,
        SYNTHESIS_2,
        TOKEN_1,
        TIME_SET,
        TOKEN_2
    }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public UUID getDescriptorUUID() {
        return this.descriptorUUID;
    }

    public void setDescriptorUUID(UUID descriptorUUID) {
        this.descriptorUUID = descriptorUUID;
    }

    public ServiceSekor getAppService() {
        return this.appService;
    }

    /**
     * The replacement service brings its own characteristics, with their own registration flags
     * and discovered characteristics.
     */
    public void setAppService(ServiceSekor echoService) {
        this.appService = echoService;
    }

    /**
     * Matching the discovered characteristic to an entry happens inside
     * ServiceSekor.setRealCharacteristic.
     */
    private void setRealCharacteristic(BluetoothGattCharacteristic realCharacteristic) {
        this.appService.setRealCharacteristic(realCharacteristic);
        AppLogger.log(Log.DEBUG, TAG, "setRealCharacteristic() For App. service");
    }

    public void fillBluetoothSekorProfile(List<BluetoothGattService> serviceList) {
        AppLogger.log(Log.VERBOSE, TAG, "fillBluetoothSekorProfile()");
        // Characteristics from every discovered service are passed on, not only those of the app
        // service.
        Iterator<BluetoothGattService> it = serviceList.iterator();
        while (it.hasNext()) {
            List<BluetoothGattCharacteristic> characteristicList = it.next().getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                setRealCharacteristic(characteristic);
            }
        }
    }

    /**
     * Each returned characteristic is marked registered before it is returned, so each call yields
     * the next one in list order. A subscription that fails afterwards is not handed out again
     * while its flag stays set.
     */
    public CharacteristicSekor getNextCharacteristicToRegisterOn() {
        AppLogger.log(Log.VERBOSE, TAG, "getNextCharacteristicToRegisterOn()");
        Iterator<CharacteristicSekor> it = this.appService.getCharacteristicArrayList().iterator();
        while (it.hasNext()) {
            CharacteristicSekor characSekor = it.next();
            if ((characSekor.getRights().contains(CharacteristicSekor.Right.INDICATE) || characSekor.getRights().contains(CharacteristicSekor.Right.NOTIFY)) && !characSekor.isRegistered()) {
                this.appService.setCharacteristicRegistered(characSekor.getUUID());
                AppLogger.log(Log.INFO, TAG, "getNextCharacteristicToRegisterOn() found " + characSekor.getName());
                return characSekor;
            }
            AppLogger.log(Log.DEBUG, TAG, "getNextCharacteristicToRegisterOn() " + characSekor.getName() + " does not need registration");
        }
        AppLogger.log(Log.WARN, TAG, "getNextCharacteristicToRegisterOn() not found");
        return null;
    }

    public CharacName getCharacNameFromCharacteristic(BluetoothGattCharacteristic characteristic) {
        AppLogger.log(Log.VERBOSE, TAG, "getCharacNameFromCharacteristic()");
        Iterator<CharacteristicSekor> it = this.appService.getCharacteristicArrayList().iterator();
        while (it.hasNext()) {
            CharacteristicSekor characSekor = it.next();
            // The comparison ignores case, so a stored UUID in any letter case matches the string
            // form of the discovered UUID.
            if (characSekor.getUUID().equalsIgnoreCase(characteristic.getUuid().toString())) {
                AppLogger.log(Log.INFO, TAG, "getCharacNameFromCharacteristic() found " + characSekor.getName());
                return characSekor.getName();
            }
        }
        AppLogger.log(Log.WARN, TAG, "getCharacNameFromCharacteristic() not found");
        // Characteristics outside the expected list give null, so callers must handle a null name.
        return null;
    }
}
