package com.solraria.car.control.data.ble;

import com.solraria.car.control.tools.HexStringConverter;

import java.util.Arrays;

public class RtcTime {
	public enum Action {
		ASK_CHALLENGE(0x01),
		NEW_CHALLENGE(0x02),
		SET_CHALLENGE(0x03),
		UNKNOWN(0xFF);

		int value;

		Action(int value) {
			this.value = value;
		}

		public static Action valueOf(int code) {
			for (Action val : Action.values()) {
				if (val.value == code) return val;
			}
			return Action.UNKNOWN;
		}

		public final int getValue() {
			return value;
		}
	}

	// Prefix length values
	private static final int ACTION_LENGTH = 1;
	private static final int RANDOM_LENGTH = 4;

	// Prefix Bytes positions
	private static final int ACTION_POSITION = 0;
	private static final int RANDOM_POSITION = 1;
	private static final int FLAG_TIMESET_POSITION = 5;

	private static final byte TIME_OK = 0x01;
	private static final byte TIME_KO = 0x00;


	private Action action;
	private String random;
	private String secureTime;
	private boolean isTimeSet = true;

	public RtcTime() {}

	public RtcTime(byte[] command) {
		// Frames shorter than 5 bytes (1 action byte plus 4 random bytes) are ignored, so action
		// and random stay null and isTimeSet stays true.
		if ((command == null) || (command.length < (ACTION_LENGTH + RANDOM_LENGTH))) return;
		// Masking with 0xFF reads the action byte as 0..255, so 0xFF maps to UNKNOWN rather than
		// to -1; any other unmatched code also yields UNKNOWN.
		action = Action.valueOf(command[ACTION_POSITION] & 0xFF);
		random = HexStringConverter.byteArrayToHexString(Arrays.copyOfRange(command, RANDOM_POSITION, RANDOM_POSITION + RANDOM_LENGTH));
		// The time-set flag at offset 5 is optional; when it is absent, isTimeSet keeps its
		// default of true. Only the exact value TIME_OK counts as set.
		if (command.length > (ACTION_LENGTH + RANDOM_LENGTH)) {
			isTimeSet = command[FLAG_TIMESET_POSITION] == TIME_OK;
		}
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public String getRandom() {
		return random;
	}

	public void setSecureTime(String secureTime) {
		this.secureTime = secureTime;
	}

	public byte[] getSecureTimeResponse() {
		byte[] response;

		// A null action, from a too-short frame, is answered like UNKNOWN.
		if ((secureTime != null) && (action != null) && (action != Action.UNKNOWN)) {
			byte[] command = HexStringConverter.hexStringToByteArray(secureTime);
			response = new byte[command.length + 1];   // 1 byte for the prefix

			// Set up the action prefix
			byte[] prefix = {(byte)action.getValue()};

			// Insert the two parts in order (prefix, command)
			System.arraycopy(prefix, 0, response, 0, prefix.length);
			System.arraycopy(command, 0, response, prefix.length, command.length);
		} else {
			// Without a secure time or with a null or UNKNOWN action, the reply is 9 zero bytes.
			response = new byte[9];
		}

		return response;
	}

	public boolean isTimeSet() {
		return isTimeSet;
	}
}
