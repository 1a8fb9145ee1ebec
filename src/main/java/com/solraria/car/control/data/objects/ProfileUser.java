/*
 * Reads and writes a user profile held as a hex string: a two-character LRC, then start and end
 * timestamps, an IMEI field and a booking id at fixed offsets. setFullProfile checks the LRC
 * before it assigns any field, and the string constructor turns a failed check into
 * BadLRCException. toString lays the fields out again, zero-pads the body and prepends a freshly
 * computed LRC, so its output passes the same check.
 */
package com.solraria.car.control.data.objects;

import com.solraria.car.control.data.objects.exceptions.BadLRCException;
import com.solraria.car.control.tools.HexStringConverter;

import java.io.Serializable;

public class ProfileUser implements Serializable{

	private static final long serialVersionUID = -591178658748088760L;
	private Long timeStampStart;
	private Long timeStampEnd;
	private String plate;
	private String imei;
	private int bookingId;


	public ProfileUser()
	{
		// Every field is zero here, so toString on a default profile gives LRC "00" followed by
		// 126 zeros.
		timeStampStart = (long) 0;
		timeStampEnd = (long) 0;
		plate = "AA-000-AA";
		imei = "000000000000000000000000000000";
		bookingId = 0;
		new SynchroByte();
	}

	public ProfileUser(String profile) throws BadLRCException{
		if(!setFullProfile(profile))
		{
			throw new BadLRCException("Bad LRC in profile");
		}
	}

	/**
	 * The first two hex characters hold the LRC, which is the XOR of every following hex byte. The
	 * length must be even and at least 64, or substring and parsing throw.
	 */
	public boolean setFullProfile(String profile)
	{
		Byte lrc = 0;
		for(int i = 2; i < profile.length(); i+=2)
		{
			lrc = (byte) (lrc ^ (byte)Short.parseShort(profile.substring(i, i+2), 16));
		}
		// Maps the signed XOR byte into 0–255 and pads it to two lowercase hex digits, e.g. byte
		// -1 becomes 255 and "ff"; the stored LRC characters must therefore be lowercase to match.
		int lrc_int = (lrc.byteValue());
		if(lrc_int < 0)
			lrc_int = (lrc.byteValue() + 0x100);
		String lrc_string = (lrc_int < 16 ? "0" : "") + Integer.toHexString(lrc_int);
		if (profile.substring(0,2).contains(lrc_string)){
			timeStampStart = Long.valueOf(profile.substring(2,10),16);
			timeStampEnd = Long.valueOf(profile.substring(10,18),16);
			// Eight hex digits above 7fffffff do not fit in an int, so Integer.valueOf throws
			// NumberFormatException for them.
			bookingId = Integer.valueOf(profile.substring(56,64),16);
			// Characters 18 to 26 are not read here; toString writes them as zeros. The plate is
			// never parsed.
			imei = profile.substring(26, 56);
			return true;
		}
			return false;
	}

	public String toString()
	{
		// Each value must fit in eight hex digits; longer output is not trimmed and would shift
		// every field after it.
		String tempTimeStartS = Long.toHexString(timeStampStart);
		String tempTimeEndS = Long.toHexString(timeStampEnd);
		String tempBookingIdS = Integer.toHexString(bookingId);

		while(tempTimeStartS.length()<8)
			tempTimeStartS = "0"+tempTimeStartS;
		while(tempTimeEndS.length()<8)
			tempTimeEndS = "0"+tempTimeEndS;
		while(tempBookingIdS.length()<8)
			tempBookingIdS = "0"+tempBookingIdS;

		String buffer = tempTimeStartS + tempTimeEndS + "00000000" + imei + tempBookingIdS;
		// The body is 8+8+8+30+8 = 62 characters when the IMEI holds 30; padding to 126 plus the
		// two LRC characters gives 128.
		while(buffer.length() < 126)
		{
			buffer += "0";
		}

		Byte lrc = 0;
		for(int i = 0; i < buffer.length(); i+=2)
		{
			lrc = (byte) (lrc ^ (byte)Short.parseShort(buffer.substring(i, i+2),16));
		}
		int lrc_int =(lrc.byteValue());
		if(lrc_int < 0)
			lrc_int = (lrc.byteValue() + 0x100);

		return lrc_int < 16 ? "0"+Integer.toHexString(lrc_int)+buffer : Integer.toHexString(lrc_int)+buffer;
	}

	public Long getTimeStampStart() {
		return timeStampStart;
	}

	public void setTimeStampStart(Long timeStampStart) {
		this.timeStampStart = timeStampStart;
	}

	public Long getTimeStampEnd() {
		return timeStampEnd;
	}

	public void setTimeStampEnd(Long timeStampEnd) {
		this.timeStampEnd = timeStampEnd;
	}

	public String getPlate() {
		return plate;
	}

	public int getBookingId() {
		return bookingId;
	}

	public void setBookingId(int bookingId) {
		this.bookingId = bookingId;
	}
	public String getIMEI() {
		return imei;
	}

	/**
	 * Stores the hex form of the string's bytes, so a 15-digit IMEI becomes 30 hex characters, the
	 * width that setFullProfile reads back.
	 */
	public void setIMEI(String imei) {
		this.imei = HexStringConverter.byteArrayToHexString(imei.getBytes());
	}
}
