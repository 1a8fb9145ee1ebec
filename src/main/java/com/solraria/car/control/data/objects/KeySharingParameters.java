package com.solraria.car.control.data.objects;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class KeySharingParameters implements Serializable {
	
	private static final long serialVersionUID = -79125487748088760L;
	
	//Limites time and kilometres
	Long timeLimit = null;
	Long mileageLimit = null;
	String msisdn = "";
	
	byte[] array = null;
	
	public KeySharingParameters(String msisdn, Long timeLimit, Long mileageLimit)
	{
		this.timeLimit = timeLimit;
		this.msisdn = msisdn;
		this.mileageLimit = mileageLimit;
	}
	
	public Long getTimeLimit() {
		return timeLimit;
	}
	
	public Long getMileageLimit() {
		return mileageLimit;
	}

	public String getMsisdn() {
		return msisdn;
	}
	
	/**
	 * Packs the low 5 bytes of timeLimit and the low 3 bytes of mileageLimit, big-endian, into 8
	 * bytes. For example, timeLimit 0x0102030405 and mileage 0x0A0B0C give 01 02 03 04 05 0A 0B
	 * 0C. Higher bytes are dropped, and a null limit throws when unboxed.
	 */
	public byte[] toByteArray(){
		//Taking just five lower bytes of the long
		byte[] timeArray = new byte[5];
		byte[] mileageArray = new byte[3];
		
		//The complete byte buffer we will we send
		ByteBuffer resultBB;
		
		ByteBuffer bb = ByteBuffer.allocate(16);
		
		//Long doesn't have putByte function,
		//so we create a bytebuffer of 16 byte to store longs
		bb.putLong(timeLimit);
		// The time limit fills bytes 0 to 7 and the mileage limit bytes 8 to 15, so the low bytes
		// start at 3 and at 13.
		bb.putLong(mileageLimit);
		
		((Buffer) bb).position(3);
		//Pumping the five bytes out of the byte buffer, lower part of long
		bb.get(timeArray, 0, 5);
		
		((Buffer) bb).position(13);
		//Pumping the three bytes out of the byte buffer, lower part of long
		bb.get(mileageArray, 0, 3);
		
		//The result Byte Buffer which returns an array of 8 bytes
		resultBB = (ByteBuffer.allocate(8));
		//We put bytes by order in the buffer, 5 time + 3 mileage
		resultBB.put(timeArray);
		resultBB.put(mileageArray);
		
		return resultBB.array();
	}
}
