/*
 * Packs a start state into bits 0–1, a car event into bits 2–3 and an end state into bits 4–5 of
 * one byte, and unpacks them again. Each field holds a 0–3 code from the constants.
 */
package com.solraria.car.control.data.objects;

import java.io.Serializable;

public class SynchroByte implements Serializable {
	private static final long serialVersionUID = 7596591595145619407L;
	
	public static final int SYNCHRO_NA      = 0;
	public static final int SYNCHRO_NODATA  = 1;
	public static final int SYNCHRO_ERROR   = 2;
	public static final int SYNCHRO_OK      = 3;
	
	public static final int CAREVENT_NA        = 0;
	public static final int CAREVENT_CARCLOSED = 1;
	public static final int CAREVENT_CAROPENED = 2;
	public static final int CAREVENT_ENGINEON  = 3;
	
	private int startState;
	private int endState;
	private int carEvent;
	
	public SynchroByte()
	{
		// carEvent is not set here and keeps its default 0, the CAREVENT_NA value.
		this.startState = SYNCHRO_NA;
		this.endState = SYNCHRO_NA;
	}
	
	public SynchroByte(int startState, int endState)
	{
		this.startState = startState;
		this.endState = endState;
		this.carEvent = SYNCHRO_NA;
	}
	
	public SynchroByte(int startState, int endState, int carEvent)
	{
		this.startState = startState;
		this.endState = endState;
		this.carEvent = carEvent;
	}
	
	/**
	 * Bits 6 and 7 of the byte are ignored.
	 */
	public SynchroByte(byte b){
		startState = b&0x03;
		endState = (b&0x30)>>4;
		carEvent = (b&0x0C)>>2;
	}
	
	public byte getByte(){
		// No masking is applied, so a field above 3 spills into its neighbour; e.g. endState 3,
		// carEvent 1, startState 3 gives 0x30 + 0x04 + 0x03 = 0x37.
		return (byte) ((endState<<4) + (carEvent<<2) + startState);
	}
	
	public String toString(){
		String s = Integer.toHexString((endState<<4) + (carEvent<<2) + startState);
		while(s.length() < 2)
			s = '0' + s;
		return s;
	}

	public int getStartState() {
		return startState;
	}

	public void setStartState(int startState) {
		this.startState = startState;
	}

	public int getEndState() {
		return endState;
	}

	public void setEndState(int endState) {
		this.endState = endState;
	}

	public int getCarEvent() {
		return carEvent;
	}

	public void setCarEvent(int carEvent) {
		this.carEvent = carEvent;
	}
}
