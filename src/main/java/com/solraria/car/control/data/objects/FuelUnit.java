/*
 * Enum of fuel units, each tied to a numeric code.
 */
package com.solraria.car.control.data.objects;

public enum FuelUnit {
	PERCENTAGE(0),
	LITER(1),
	GALON(2),
	UNKNOWN(255);
	
	int value;
	
	FuelUnit(int value){
		this.value = value;
	}
	
	public final int getValue() { return value; }
	
	/**
	 * Scans every constant in turn; a code with no match, such as 3, yields UNKNOWN instead of
	 * throwing.
	 */
	public static FuelUnit valueOf(int value){
		
		for(FuelUnit unit:FuelUnit.values()){
			
			if(value == unit.value){
				
				return unit;
			}
		}
		
		return UNKNOWN;
	}
}
