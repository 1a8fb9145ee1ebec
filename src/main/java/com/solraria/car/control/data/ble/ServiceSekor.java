/*
 * Holds one GATT service's UUID and its list of CharacteristicSekor entries, and finds entries by
 * enum name or by UUID text compared without regard to case. The list is kept by reference, so
 * changes made here are visible to whoever passed or fetched it.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.ArrayList;

import unnamed.AppLogger;

public class ServiceSekor {
	private static final String TAG= "ServiceSekor";

	private String serviceUUID;
	private ArrayList<CharacteristicSekor> mCharacteristicSekorArrayList;

	public ServiceSekor(String serviceUUID, ArrayList<CharacteristicSekor> characteristicSekors){
		this.mCharacteristicSekorArrayList = characteristicSekors;
		this.serviceUUID = serviceUUID;
	}

	public String getServiceUUID() {
		return serviceUUID;
	}

	public void setServiceUUID(String serviceUUID) {
		this.serviceUUID = serviceUUID;
	}

	public ArrayList<CharacteristicSekor> getCharacteristicArrayList() {
		return mCharacteristicSekorArrayList;
	}

	public void setCharacteristicArrayList(ArrayList<CharacteristicSekor> characteristicSekors) {
		this.mCharacteristicSekorArrayList = characteristicSekors;
	}

	/**
	 * Compares enum constants by identity and returns the first entry with that name, or null when
	 * none has it.
	 */
	public CharacteristicSekor getCharacteristic(BluetoothSekorProfile.CharacName name){
		for(CharacteristicSekor characteristic: mCharacteristicSekorArrayList){
			if(characteristic.getName() == name){
				return characteristic;
			}
		}
		return null;
	}

	/**
	 * Links the platform characteristic to the first entry whose UUID equals its UUID text
	 * ignoring case, and returns false when no entry matches.
	 */
	public boolean setRealCharacteristic(BluetoothGattCharacteristic characteristic){

		for(CharacteristicSekor mCharacteristicSekor: mCharacteristicSekorArrayList){
			if(mCharacteristicSekor.getUUID().equalsIgnoreCase(characteristic.getUuid().toString())){
				AppLogger.log(Log.DEBUG, TAG, "setRealCharacteristic()" + " " + "For characteristic " +mCharacteristicSekor.getName());
				mCharacteristicSekor.setRealGattCharacteristic(characteristic);
				return true;
			}
		}

		AppLogger.log(Log.WARN, TAG, "setRealCharacteristic()" + " " + "Characteristic not found");

		return false;
	}

	/**
	 * Only the first entry with a matching UUID is marked, and an unknown UUID changes nothing;
	 * set stores back the same object, whose flag setRegistered has already changed.
	 */
	public void setCharacteristicRegistered(String uuid){
		for(int i= 0; i < mCharacteristicSekorArrayList.size(); i++) {
			CharacteristicSekor updatedCharacteristic= mCharacteristicSekorArrayList.get(i);
			if (updatedCharacteristic.getUUID().equalsIgnoreCase(uuid)) {
				updatedCharacteristic.setRegistered(true);
				mCharacteristicSekorArrayList.set(i, updatedCharacteristic);
				break;
			}
		}
	}
}
