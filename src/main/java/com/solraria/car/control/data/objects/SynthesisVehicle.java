/*
 * Holds a vehicle status snapshot: mileage, battery levels, engine, door, charger and lamp flags,
 * maintenance range and fuel unit. It is filled from default values, from the current row of a
 * database Cursor read by column name, or from a hex string that setFullSynthesis decodes after an
 * LRC check. The string constructor turns a failed check into BadLRCException. Fields a path does
 * not set keep Java defaults: boxed ones stay null, and fuelUnit is null unless decoding or
 * setFuelUnit sets it.
 */
package com.solraria.car.control.data.objects;

import android.database.Cursor;

import com.solraria.car.control.data.objects.exceptions.BadLRCException;

import java.io.Serializable;

public class SynthesisVehicle implements Serializable {
	
	public static final String LOG_TAG = "Synthesis";

	private static final long serialVersionUID = -6468431383654916136L;

	private FuelUnit fuelUnit;
	private String operationCode;
	private String operationState;
	private Integer mileageStart;
	private Integer mileageCurrent;
	private boolean isEngineRunning;
	private boolean isDoorsLocked;
	private boolean isConnectedToLoader;
	private Integer batteryStart;
	private Integer batteryCurrent;
	private Integer batteryReload;
	private Integer batteryToEmpty;
	private Integer nextMaintenanceRange;
	private boolean malfunctionIndicatorLamp;
	private boolean checkEngineLamp;

	public SynthesisVehicle(){
		mileageStart = 0;
		mileageCurrent = 0;
		isEngineRunning = false;
		// Doors start locked here, while the Cursor constructor leaves isDoorsLocked at false.
		isDoorsLocked = true;
		isConnectedToLoader = false;
		batteryStart = 0;
		batteryCurrent = 0;
		batteryReload = 0;
		batteryToEmpty = 0;
		nextMaintenanceRange = 0;
		malfunctionIndicatorLamp = false;
		checkEngineLamp = false;
	}

	public SynthesisVehicle(String synth) throws BadLRCException{
		if(!setFullSynthesis(synth)){
			throw new BadLRCException("Bad LRC in synthesis");
		}
	}

	/**
	 * With a cursor, only six synthesis_ columns are read, so batteryToEmpty stays null and
	 * isEngineRunning and isDoorsLocked stay false; a null cursor gives zeros instead.
	 */
	public SynthesisVehicle(Cursor c) {
		if (c != null) {
			mileageStart = c
					.getInt(c
							.getColumnIndex("synthesis_mileageStart"));
			mileageCurrent = c
					.getInt(c
							.getColumnIndex("synthesis_mileageCurrent"));
			isConnectedToLoader = false;
			batteryStart = c
					.getInt(c
							.getColumnIndex("synthesis_batteryStart"));
			batteryCurrent = c
					.getInt(c
							.getColumnIndex("synthesis_batteryCurrent"));
			batteryReload = c
					.getInt(c
							.getColumnIndex("synthesis_batteryReload"));
			nextMaintenanceRange = c
					.getInt(c
							.getColumnIndex("synthesis_nextMaintenanceRange"));
			malfunctionIndicatorLamp = false;
			checkEngineLamp = false;
		} else {
			mileageStart = 0;
			mileageCurrent = 0;
			isConnectedToLoader = false;
			batteryStart = 0;
			batteryCurrent = 0;
			batteryReload = 0;
			batteryToEmpty = 0;
			nextMaintenanceRange = 0;
			malfunctionIndicatorLamp = false;
			checkEngineLamp = false;
		}

	}

	public boolean setFullSynthesis(String synth){

		boolean ret = true;
		// XOR of every hex byte after the first, which holds the expected LRC. An odd length makes
		// substring throw, and the reads below need at least 40 characters.
		Integer lrc = 0;
		for(int i = 2; i < synth.length(); i+=2)
		{
			lrc = lrc ^ Integer.valueOf(synth.substring(i, i+2), 16);
		}
		if((lrc & 0x000000FF) == Integer.valueOf(synth.substring(0,2),16)){
			// Mileages and the maintenance range are 3-byte fields, at most 0xFFFFFF = 16777215.
			// Battery bytes keep only their low 7 bits, e.g. "E4" (228) becomes 100.
			mileageCurrent = Integer.valueOf(synth.substring(2,8),16);
			batteryCurrent = Integer.valueOf(synth.substring(8,10),16) & 0x7F;
			mileageStart = Integer.valueOf(synth.substring(10,16),16);
			batteryStart = Integer.valueOf(synth.substring(16,18),16)& 0x7F;
			batteryReload = Integer.valueOf(synth.substring(18,20),16)& 0x7F;
			// Two bytes at characters 36–40; characters 28–36 are never read.
			batteryToEmpty = Integer.valueOf(synth.substring(36,40),16);
			// Characters 26–28 form one flag byte: bit 0 malfunction lamp, bit 1 check engine, bit
			// 2 charger, bit 3 engine running, bit 4 doors locked, bits 5–7 fuel unit code.
			isEngineRunning = (Integer.valueOf(synth.substring(26,28),16).byteValue() & 0x08)>>3 == 1;
			isDoorsLocked = (Integer.valueOf(synth.substring(26,28),16).byteValue() & 0x10)>>4 == 1;
			nextMaintenanceRange = Integer.valueOf(synth.substring(20,26),16);
			Integer i = Integer.valueOf(synth.substring(26,28),16);
			malfunctionIndicatorLamp = (i&0x01) != 0;
			checkEngineLamp = (i&0x02) != 0;
			isConnectedToLoader = (i&0x04) != 0;
			// The mask and shift leave 0–7, e.g. flag byte 0x3A gives code 1, LITER, and also sets
			// check engine, engine running and doors locked; codes 3–7 map to UNKNOWN.
			fuelUnit = FuelUnit.valueOf((Integer.valueOf(synth.substring(26,28),16)&(0xFFFFFFE0))>>5);
		}else{
			// On a bad LRC no field is changed.
			ret = false;
		}
		return ret;
	}

	public Integer getMileageStart() {
		return mileageStart;
	}

	public void setMileageStart(Integer mileageStart) {
		this.mileageStart = mileageStart;
	}

	public Integer getMileageCurrent() {
		return mileageCurrent;
	}

	public void setMileageCurrent(Integer mileageCurrent) {
		this.mileageCurrent = mileageCurrent;
	}

	public boolean isConnectedToLoader() {
		return isConnectedToLoader;
	}

	public void setConnectedToLoader(boolean isConnectedToLoader) {
		this.isConnectedToLoader = isConnectedToLoader;
	}

	public Integer getBatteryStart() {
		return batteryStart;
	}

	public void setBatteryStart(Integer batteryStart) {
		this.batteryStart = batteryStart;
	}

	public Integer getBatteryCurrent() {
		return batteryCurrent;
	}

	public void setBatteryCurrent(Integer batteryCurrent) {
		this.batteryCurrent = batteryCurrent;
	}

	public Integer getNextMaintenanceRange() {
		return nextMaintenanceRange;
	}

	public void setNextMaintenanceRange(Integer nextMaintenanceRange) {
		this.nextMaintenanceRange = nextMaintenanceRange;
	}

	public boolean isMalfunctionIndicatorLamp() {
		return malfunctionIndicatorLamp;
	}

	public void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
		this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
	}

	public boolean isCheckEngineLamp() {
		return checkEngineLamp;
	}

	public void setCheckEngineLamp(boolean checkEngineLamp) {
		this.checkEngineLamp = checkEngineLamp;
	}

	public Integer getBatteryReload() {
		return batteryReload;
	}

	public void setBatteryReload(Integer batteryReload) {
		this.batteryReload = batteryReload;
	}

	public Integer getBatteryToEmpty() {
		return batteryToEmpty;
	}

	public void setBatteryToEmpty(Integer batteryToEmpty) {
		this.batteryToEmpty = batteryToEmpty;
	}

	public boolean isEngineRunning() {
		return isEngineRunning;
	}

	public void setEngineRunning(boolean isEngineRunning) {
		this.isEngineRunning = isEngineRunning;
	}

	public boolean isDoorsLocked() {
		return isDoorsLocked;
	}

	public void setDoorsLocked(boolean isDoorsLocked) {
		this.isDoorsLocked = isDoorsLocked;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getOperationState() {
		return operationState;
	}

	public void setOperationState(String operationState) {
		this.operationState = operationState;
	}
	
	public FuelUnit getFuelUnit(){
		return fuelUnit;
	}
	
	public void setFuelUnit(FuelUnit fuelUnit){
		this.fuelUnit = fuelUnit;
	}
}
