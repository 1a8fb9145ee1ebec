package com.solraria.car.control.data.objects;

import java.io.Serializable;

/**
 * This class that manage an on-board car CAN bus event byte.
 *
 */
public class EventByte implements Serializable{

	public static final int LENGTH_EXTENDED_EVENT_BYTE = 3;
	public static final int LENGTH_CLASSIC_EVENT_BYTE = 1;

	/**
	 * This enum describe possible operations how a device can interrogate a car.
	 */
	public enum Operation
	{
		/**
		 * Nothing
		 */
		NO_OPERATION(0),

		/**
		 * Press close button
		 */
		LOCK(1),

		/**
		 * Press open button
		 */
		UNLOCK(2),

		/**
		 * All done
		 */
		END(3),

		/**
		 * car is available
		 */
		ENGINE_READY(4),

		ENGINE_STOPED(5),
		
		/**
		 * Charging door is unlocked
		 */
		CHARGING_TRAP_UNLOCKED(6),

		/**
		 * Air conditioning is swhitched on
		 */
		CLIM_ACTIVATED(7),

		ENGINE_STARTED(8),

		/**
		 * Charging
		 */
		CHARGING(9),

		/**
		 * Transportation
		 */
		TRANSPORTATION(10),
		
		/**
		 * Open barrier
		 */
		OPEN_BARRIER(11),

		KEYLESS_AUTHENT(12),

		REPROG_MODE(13);
		
		private int value;

		/**
		 * Default Constructor.
		 * @param value
		 */
		Operation(int value) {
			this.value = value;
		}

		/**
		 * Return Operation from it's id value.
		 * @param value Operation id
		 * @return Operation
		 */
		public static Operation valueOf(int value)
		{
			// This is a linear search by wire id. An id with no matching constant returns
			// NO_OPERATION rather than throwing.
			for(Operation oper:Operation.values())
			{
				if(value == oper.value)
				{
					return oper;
				}
			}
			// This fallback cannot be told apart from a real id 0.
			return NO_OPERATION;
		}

		/**
		 * Return operation id
		 * @return id
		 */
		public final int getValue() { return value; }
	}
	
	/**
	 * This enum describe possible operations how a device can interrogate a car (new law).
	 */
	public enum OperationExtended
	{
		/**
		 * Nothing
		 */
		NO_OPERATION(0),

		/**
		 * Press close button
		 */
		LOCK(1),

		/**
		 * Press open button
		 */
		UNLOCK(2),

		/**
		 * All done
		 */
		END(3),

		/**
		 * car is available
		 */
		ENGINE_READY(4),

		ENGINE_STOPED(5),

		ENGINE_STARTED(6),
		
		KEYLESS_AUTHENT(7),
		
		REPROG_MODE(8),
		
		UNNAMED_ACTION_1(9),
		
		UNNAMED_ACTION_2(10),
		
		UNNAMED_ACTION_3(11),
		
		UNNAMED_ACTION_4(12),
		
		UNNAMED_ACTION_5(13),
		
		UNNAMED_ACTION_6(14);
		
		private int value;

		/**
		 * Default Constructor.
		 * @param value
		 */
		OperationExtended(int value) {
			this.value = value;
		}

		/**
		 * Return Operation from it's id value.
		 * @param value Operation id
		 * @return Operation
		 */
		public static OperationExtended valueOf(int value)
		{
			for(OperationExtended oper:OperationExtended.values())
			{
				if(value == oper.value)
				{
					return oper;
				}
			}
			// Unknown ids map to NO_OPERATION, the same as id 0.
			return NO_OPERATION;
		}

		/**
		 * Return operation id
		 * @return id
		 */
		public final int getValue() { return value; }
	}

	/**
	 * This enum describe car status.
	 */
	public enum Status
	{
		/**
		 * No Status send by the car
		 */
		NO_STATUS(0),

		/**
		 * No key in car
		 */
		NO_KEY(1),

		/**
		 * Invalid car key
		 */
		INVALID_KEY(2),

		/**
		 * Key has been revoked
		 */
		REVOKED_KEY(3),

		/**
		 * Operation carried out
		 */
		OK(4),

		/**
		 * Charger not connected
		 */
		CHARGER_NOT_CONNECTED(5),

		/**
		 * Temporary Key expired
		 */
		TEMPORARY_KEY_EXPIRED(6),

		/**
		 * Temporary key is ok
		 */
		TEMPORARY_KEY_OK(7),

		/**
		 * Device is out of range
		 */
		DEVICE_OUT_OFF_RANGE(8),

		/**
		 * Operation not available
		 */
		NOT_AVAILABLE(9),

		/**
		 * Operation has been done
		 */
		OPERATION_DONE(10),
		
		/**
		 * ACC is on
		 */
		ACC_ON(11);

		private int value;

		/***
		 * Default Constructor
		 * @param value
		 */
		Status(int value) {
			this.value = value;
		}

		/**
		 * Return Status from it's id value.
		 * @param value Status id
		 * @return Status
		 */
		public static Status valueOf(int value)
		{
			for(Status statu:Status.values())
			{
				if(value == statu.value)
				{
					return statu;
				}
			}
			// Unknown ids map to NO_STATUS, the same as id 0.
			return NO_STATUS;
		}

		/**
		 * Return status id
		 * @return id
		 */
		public final int getValue() { return value; }
	}
	
	/**
	 * This enum describe car status (new law).
	 */
	public enum StatusExtended
	{
		/**
		 * No Status send by the car
		 */
		NO_STATUS(0),

		/**
		 * No key in car
		 */
		NO_KEY(1),

		/**
		 * Invalid car key
		 */
		INVALID_KEY(2),

		/**
		 * Key has been revoked
		 */
		REVOKED_KEY(3),

		/**
		 * Operation carried out
		 */
		OK(4),

		/**
		 * Device is out of range
		 */
		OUT_OF_RANGE(5),

		/**
		 * Operation not available
		 */
		NOT_AVAILABLE(6),

		OPERATION_DONE(7),

		INCORRECT_MILEAGE(8),

		/**
		 * TOO EARLY
		 */
		TOO_EARLY(9),

		TOO_LATE(10),

		BAD_COUNTER(11),

		BAD_VIN(12),

		NOT_TIME_SET(13),

		GRACE_PERIOD(14),

		INTERNAL_ERROR(15),

		TOKENS_NOT_MATCHING(16);

		private int value;

		/***
		 * Default Constructor
		 * @param value
		 */
		StatusExtended(int value) {
			this.value = value;
		}

		/**
		 * Return Status from it's id value.
		 * @param value Status id
		 * @return Status
		 */
		public static StatusExtended valueOf(int value)
		{
			for(StatusExtended statu:StatusExtended.values())
			{
				if(value == statu.value)
				{
					return statu;
				}
			}
			// Unknown ids map to NO_STATUS, the same as id 0.
			return NO_STATUS;
		}

		/**
		 * Return status id
		 * @return id
		 */
		public final int getValue() { return value; }
	}


	private Operation operation;
	private Status status;
	private OperationExtended operationExtended;
	private StatusExtended statusExtended;
	
	/**
	 * Only the extended fields are set here, so getOperation and getStatus return null for objects
	 * built this way.
	 */
	public EventByte(OperationExtended operationEx, StatusExtended statusEx){
		
		this.statusExtended = statusEx;
		this.operationExtended = operationEx;
	}

	public EventByte(byte[] value){
		// Arrays shorter than three bytes use the classic one-byte layout, while three bytes or
		// more use the extended layout, which reads bytes 1 and 2. An empty array throws an index
		// exception in the classic path.
		if(value.length < LENGTH_EXTENDED_EVENT_BYTE){
			constructEventByte(value);
		}else{
			constructEventByteExtended(value);
		}
	}

	private void constructEventByte(byte[] value){
		// The high nibble of byte 0 is the operation code, so it ranges from 0 to 15. For example,
		// 0x14 gives LOCK with NO_KEY. Codes 14 and 15 match no Operation and fall back to
		// NO_OPERATION.
		short opCode = (short) ( (value[0] & 0x000000F0) >> 4);

		operation = Operation.valueOf(opCode);
		// The low nibble is the status code. Values 12 to 15 have no Status and become NO_STATUS.
		status = Status.valueOf(value[0] & 0x0000000F);
		
		// The classic fields are mirrored into the extended ones so toString and the extended
		// getters work for both layouts.
		this.operationExtended = convertOperation(operation);
		this.statusExtended = convertStatus(status);
	}
	
	private void constructEventByteExtended(byte[] value){
		
		// Masking with 0xff reads the byte as unsigned (0..255). Unknown codes become NO_OPERATION
		// or NO_STATUS.
		operationExtended = OperationExtended.valueOf(value[1] & 0xff);
		statusExtended = StatusExtended.valueOf(value[2] & 0xff);
	}

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
	
	public OperationExtended getOperationExtended() {
		return operationExtended;
	}

	public void setOperationExtended(OperationExtended operationExtended) {
		this.operationExtended = operationExtended;
	}

	public StatusExtended getStatusExtended() {
		return statusExtended;
	}

	public void setStatusExtended(StatusExtended statusExtended) {
		this.statusExtended = statusExtended;
	}

	private StatusExtended convertStatus(Status status) {
		
		StatusExtended statusX;
		
		// Statuses with no extended counterpart map to NOT_AVAILABLE, not NO_STATUS. A null status
		// throws a NullPointerException.
		switch(status){
		
			case NO_STATUS:{
				statusX = StatusExtended.NO_STATUS;
				break;
			}
			case NO_KEY:{
				statusX = StatusExtended.NO_KEY;
				break;
			}
			case INVALID_KEY:{
				statusX = StatusExtended.INVALID_KEY;
				break;
			}
			case REVOKED_KEY:{
				statusX = StatusExtended.REVOKED_KEY;
				break;
			}
			case OK:{
				statusX = StatusExtended.OK;
				break;
			}
			case NOT_AVAILABLE:{
				statusX = StatusExtended.NOT_AVAILABLE;
				break;
			}
			case OPERATION_DONE:{
				statusX = StatusExtended.OPERATION_DONE;
				break;
			}
			case DEVICE_OUT_OFF_RANGE:{
				statusX = StatusExtended.OUT_OF_RANGE;
				break;
			}
			default:{
				statusX = StatusExtended.NOT_AVAILABLE;
				break;
			}
		}
		
		return statusX;
	}

	private OperationExtended convertOperation(Operation operation) {

		OperationExtended operationX;
		
		// Operations with no extended counterpart become NO_OPERATION. The ids differ between the
		// two enums, for example ENGINE_STARTED is 8 in the classic enum and 6 in the extended
		// one, so the mapping is done by name.
		switch(operation){
		
			case NO_OPERATION:{
				operationX = OperationExtended.NO_OPERATION;
				break;
			}
			case LOCK:{
				operationX = OperationExtended.LOCK;
				break;
			}
			case UNLOCK:{
				operationX = OperationExtended.UNLOCK;
				break;
			}
			case END:{
				operationX = OperationExtended.END;
				break;
			}
			case ENGINE_READY:{
				operationX = OperationExtended.ENGINE_READY;
				break;
			}
			case ENGINE_STOPED:{
				operationX = OperationExtended.ENGINE_STOPED;
				break;
			}
			case ENGINE_STARTED:{
				operationX = OperationExtended.ENGINE_STARTED;
				break;
			}
			case KEYLESS_AUTHENT:{
				operationX = OperationExtended.KEYLESS_AUTHENT;
				break;
			}
			case REPROG_MODE:{
				operationX = OperationExtended.REPROG_MODE;
				break;
			}
			default:{
				operationX = OperationExtended.NO_OPERATION;
			}
		}
		return operationX;
	}
	
	public String toString()
	{
		return operationExtended + " " + statusExtended;
	}
}
