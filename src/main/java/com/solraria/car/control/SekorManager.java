package com.solraria.car.control;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;

import com.solraria.car.control.data.ble.BluetoothActionEnum;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.objects.EventByte;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.listener.LocationUpdater;
import com.solraria.car.control.service.BLEService;
import com.solraria.car.control.service.GPSService;
import com.solraria.car.control.service.SekorWSService;
import com.solraria.car.control.service.ShakerService;
import com.solraria.car.control.simcommunication.ResultReceiverSIM;
import com.solraria.car.control.tools.CalculateConstants;
import com.solraria.car.control.tools.CustomizeLibrary;
import com.solraria.car.control.tools.LocationTool;
import com.solraria.car.control.tools.StateTool;
import com.solraria.car.control.webcommunication.receiver.ResultReceiverWS;
import com.solraria.car.control.webcommunication.receiver.ResultReceiverWS.ReceiverWS;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppLogger;

public class SekorManager {
	
	/* Constants */
	private static final String API_PERMISSION = "com.solraria.ContiSIMService.ACCESS_SERVICE";
	private static final String TAG = "SekorManager";
	public static final String API_VERSION = "2.5.1";
	public static final String ACTION_RECEIVER = CustomizeLibrary.loadBroadcastIntentFilter();
	public static final String MOBILE_WS_URL = CustomizeLibrary.loadMobileWSUrl();
	
	public static final String KEY_PROFILE = "userProfile";
	public static final String KEY_BOOKING_ID_CLIENT = "idBookingExt";
	public static final String KEY_BOOKING_ID_CONTI = "idBooking";
	public static final String KEY_SYNTHESIS = "synthesis";
	public static final String KEY_EVENT_BYTE = "eventByte";
	public static final String KEY_BUFFER = "bufferCar";
	public static final String KEY_MESSAGE = "customerMessage";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_GCM_REG_ID = "gcmRegId";
	public static final String KEY_RESULT_CODE = "resultCode";
	public static final String KEY_RESULT_METHOD = "resultMethod";
	public static final String KEY_RESULT_DATA = "resultData";

	public static final String VEHICLE_DOORS_STATE = "vehicleDoorsState";
	public static final String VEHICLE_MOTOR_STATE = "vehicleMotorState";
	
	public static final int VEHICLE_DOORS_STATE_LOCKED = 1;
	public static final int VEHICLE_DOORS_STATE_UNLOCKED = 2;
	
	public static final int VEHICLE_MOTOR_STATE_START = 1;
	public static final int VEHICLE_MOTOR_STATE_STOP = 2;
	
	private static final String PREFERENCE_KEY_VEHICLE_MOTOR_STATE = "vehicleMotorState";
	private static final String PREFERENCE_KEY_VEHICLE_DOORS_STATE = "vehicleDoorsState";


	/**
	 * Command names are broadcast as strings under KEY_RESULT_METHOD, so the constant names form
	 * part of the interface with the application.
	 */
	public enum Command {
		DO_GET_CAR_TOKENS,
		DO_DELETE_BOOKING,
		DO_END_BOOKING,
		DO_DISABLE_PIN,
		DO_ENABLE_PIN,
		DO_GET_CAR_AVAILABILITIES,
		DO_GET_CUSTOMER_INFO,
		DO_GET_FREE_VEHICLES,
		DO_GET_NEXT_BOOKING,
		DO_GET_PARKINGS,
		DO_GET_PERSONALCAR,
		DO_GET_SERVER_PUBLIC_KEY,
		DO_GET_TEMPORARY_KEYS,
		DO_NEW_BOOKING,
		DO_GET_REPORT,
		DO_GET_VISUAL_REPORT,
		DO_SEND_REPORT,
		DO_SEND_SYNTHESIS,
		DO_SEND_VISUAL_REPORT,
		DO_SHARE_KEY,
		DO_SEND_PUBLIC_KEY,
		DO_INIT_SEKOR_CARDLET,
		DO_START_BOOKING,
		DO_UPDATE_BOOKING,
		DO_GET_JOCKEY_KEYS,
		DO_VALIDATE_RESET_PIN,
		DO_GET_EVENT_BYTE,
		DO_WRITE_EVENT_BYTE,
		DO_GET_SYNTHESIS,
		DO_WRITE_BUFFER,
		DO_GET_BUFFER,
		DO_GET_PROFILE,
		DO_WRITE_PROFILE,
		DO_GET_UUID,
		DO_VERIFY_PIN,
		DO_UPDATE_PIN,
		DO_AUTHENT_SECRET_KEY,
		DO_WRITE_CAR_KEY_FIRST,
		DO_WRITE_CAR_KEY_SECOND,
		UNKNOWN_METHOD,
		BLE_CONNECTION,
		BLE_DISCONNECTION,
		BLE_OPERATION,
		DO_REGISTER_USER,
		DO_GET_EVENTBYTE_AND_SYNTHESIS;
	}
	/**
	 * Result codes sent back to the application
	 */
	public enum ReturnCode {
		OK,
		// Returned when there is no internet connection
		NO_CONNECTION,
		// Returned when a push notification message cannot be sent 
		PUSH_NOT_SENT,
		// Returned when there is a problem with client side parameters
		WRONG_REQUEST_PARAMETERS,
		// Returned when trying to end a booking but no booking has been started
		NO_BOOKING_TO_END,
		// Returned when trying to start a booking but a started booking has been found
		USER_HAS_ALREADY_A_STARTED_BOOKING,
		// Returned when ending a booking is not allowed
		END_BOOKING_NOT_ALLOWED,
		// Returned when backend does not recognize user
		AUTHENTICATION_FAILED,
		AUTHORIZATION_FAILED,
		USER_DISABLED,
		NO_NEXT_BOOKING,
		CAN_NOT_GET_SECURITY_TOKEN,
		CAR_DISABLED,
		KEY_IN_ANOTHER_DEVICE,
		BOOKING_ALREADY_STARTED,
		NO_BOOKING_TO_START,
		FREE_FLOATING_INCOMPATIBLE,
		PARKING_NOT_FOUND,
		NO_CAR_AVAILABLE,
		NO_BOOKING_TO_DELETE,
		UNKNOWN_CAR,
		UNKNOWN_PHONE,
		NO_PRIVATE_BOOKING,
		NO_VISUAL_STATE_CAR,
		NO_DETAILED_STATE_CAR,
		ERROR_DECODING_FILE,
		PARKING_NOT_FOUND_WITH_GPS,
		SHARING_KEY_NOT_ALLOWED,
		NO_SHARED_KEY_FOUND,
		SEKOR_SERVER_DOWN,
		CLIENT_SERVER_DOWN,
		USER_PUBLIC_KEY_NOT_FOUND,
		PHONE_NUMBER_NOT_FOUND,
		PIN_FAILED,
		PIN_BLOCKED,
		PIN_UPDATE_FAILED,
		SIM_ACCESS_FAILED,
		SECURE_SERVICE_MISSING,
		SECURE_SERVICE_NOT_COMPATIBLE,
		// Returned when an unknown command is used
		COMMAND_NOT_FOUND,
		APDU_PROCESS_FAILED,
		BLE_OPERATION_ISSUE,
		BLE_INACTIVITY,
		LOGIN_FAILED,
		REGISTER_USER_FAILED,
		UNKNOWN_ERROR,
	}

	interface StartedBookingCallback {
		void isStartedBookingExisting(boolean isFound, Bundle data);

		void onCheckFailed(int resultCode, Bundle data);
	}
	
	interface TokenCallback {
		/**
		 * Called when tokens have been received
		 */
		void onTokenReceived();
		
		/**
		 * Called when tokens could not be retrieved
		 */
		void onFailure();
	}

	/* Variables */
	private ResultReceiverSIM receiverSIM = null;
	private ResultReceiverWS receiverWS = null;
	
	private DatabaseQueries mDatabaseQueries = new DatabaseQueries();
	private String UUID;
	
	private boolean isInitializingCardlet = false;
	private int notificationDrawableId = android.R.drawable.stat_sys_data_bluetooth;
	/**
	 * Shared retry count for the private doGetCarTokens, from 0 to 3.
	 */
	private int getTokenCounter = 0;
	
	/* Singleton */
	private static SekorManager instance = new SekorManager();
	
	/**
	 * @return {@link SekorManager} instance
	 */
	public static SekorManager getInstance() {
		return instance;
	}
	
	/**
	 * <p>
	 * Resume SDK internal processes and register a Receiver for background Broadcast
	 * </p>
	 * <p>
	 * No context? Cannot use SekorManager API ...
	 * </p>
	 * 
	 * @param	context
	 * 				Application Context
	 * @param	receiver
	 * 				Receiver for background Broadcast, may be null
	 * @param	enableModulesReceiver
	 * 				BroadcastReceiver class from an application module, may be null
	 */
	@SuppressLint("InlinedApi")
	public void resumeSekor(final Context context, BroadcastReceiver receiver, Class<?> enableModulesReceiver) {
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "resumeSekor() Start");
		
		// A null context only logs. Receivers, services and feature flags stay as they were.
		if(context == null) {
			// Context is mandatory? OK can't continue with SDK
			AppLogger.log(Log.ERROR, TAG, "resumeSekor() context is null, SDK will not work properly...");
			
		} else {

			if(receiver != null) {
				// Register receiver
				context.registerReceiver(receiver, new IntentFilter(ACTION_RECEIVER));
			}
			// The class must be a BroadcastReceiver. While the SDK is resumed that module receiver
			// is disabled, and pauseSekor enables it again. DONT_KILL_APP keeps the process alive
			// during the change.
			if(enableModulesReceiver != null && BroadcastReceiver.class.isAssignableFrom(enableModulesReceiver)) {
				// Disable the module receiver
				context.getPackageManager().setComponentEnabledSetting(
						new ComponentName(context, enableModulesReceiver), 
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
						PackageManager.DONT_KILL_APP);
			}
			
			// getUUID generates and stores a UUID when none exists, so the call is needed even
			// though only its null result is logged.
			if(getUUID(context) == null) {
				// Product issue
				AppLogger.log(Log.INFO, TAG, "resumeSekor() UUID has not been retreived yet, so we retreive it now");
			}
			
			// Check BLE Feature
			if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				// Product issue
				AppLogger.log(Log.ERROR, TAG, "resumeSekor() Device does not support BLE feature");
			}
			
			// Permission BLE and BLE Admin
			if(!hasRightPermissions(context)) {
				// Product issue
				AppLogger.log(Log.ERROR, TAG, "resumeSekor() One of the following permission is missing (android.permission.BLUETOOTH / android.permission.BLUETOOTH_ADMIN ) in your Manifest.xml file");
			}

			// Register information about BLE feature
			if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				// Product issue
				AppLogger.log(Log.WARN, TAG, "resumeSekor() This device does not support Bluetooth Low Energy feature");
			}
			// The BLE capability is recorded on every resume, so isDeviceSupportBLE reflects the
			// current device.
			setDeviceSupportBLE(context, context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));

			// Resume internal processes
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				// Services resume only when a key is handed over. Without one, GPS and BLE are
				// left as they are.
				if(isKeyHandover(context)) {

					if(isAutomaticVehicleSearchActivated(context)) {
						startGPSService(context);
					} else {
						context.stopService(new Intent(context, GPSService.class));
					}
					// Starting with no action brings BLEService up in its default mode.
					startBLEService(context, null);
				}
			}
		}
	}

	/**
	 * <p>
	 * Unregister the background Receiver and enable the module receiver
	 * </p>
	 * 
	 * @param	context
	 * 				Application Context
	 * @param	receiver
	 * 				Receiver for background Broadcast SDK, may be null
	 * @param	enableModulesReceiver
	 * 				BroadcastReceiver class from an application module, may be null
	 */
	public void pauseSekor(Context context, BroadcastReceiver receiver, Class<?> enableModulesReceiver) {
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "pauseSekor() Start");
		
		if(context == null) {
			// Context is mandatory? OK can't continue with SDK
			AppLogger.log(Log.ERROR, TAG, "pauseSekor() context is not initialized, API will not work properly...");
			
		} else {
			
			if(receiver != null) {
				// Unregister receiver
				try {
					// Unregistering a receiver that was never registered throws
					// IllegalArgumentException. That case is ignored so pause can be called
					// unmatched.
					context.unregisterReceiver(receiver);
				} catch (IllegalArgumentException e) {
					// Receiver was not registered
				}
			}
			if(enableModulesReceiver != null && BroadcastReceiver.class.isAssignableFrom(enableModulesReceiver)) {
				// Enable the module receiver
				context.getPackageManager().setComponentEnabledSetting(
						new ComponentName(context, enableModulesReceiver), 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
						PackageManager.DONT_KILL_APP);
			}
		}
	}
	
	/**
	 * Generate the customer UUID if none is stored and broadcast it
	 * 
	 * @param	context
	 * 				the application context
	 */
	public void initSekor(Context context) {
		AppLogger.log(Log.VERBOSE, TAG, "initSekor() Start");
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A UUID is generated only when none is stored. An existing stored UUID is left as it is
		// and only broadcast.
		if(preferences.getString(KEY_UUID, "").equals("")) {
			// Prepare UUID
			UUID = java.util.UUID.randomUUID().toString().replace("-", "");

			// Save information for later
			Editor edit = preferences.edit();
			edit.putString(KEY_UUID, UUID);
			edit.apply();

			// NFC Feature
			setDeviceSupportNFC(context, context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION));
			
			// Set to false as default value, developper needs to activate if he wants to start engine with BLE
			setBLEStartEngineAuthorization(context, false);

		}

		// Inform application about the UUID
		Bundle bundle = new Bundle();
		// The broadcast carries the stored UUID, also in a new process where only the preferences
		// hold it.
		bundle.putString(KEY_UUID, getUUID(context));
		broadcastResultToApplication(context, ReturnCode.OK.toString(), bundle, Command.DO_GET_UUID.toString());
	}
	
	/**
	 * Reset SDK
	 * 
	 * Generate a new UUID
	 * 
	 * @param	context
	 * 				the application context
	 */
	public void resetSdk(Context context) {
		AppLogger.log(Log.WARN, TAG, "resetSdk() Start");
		
		// Erase shared preferences
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// SharedPreferences.Editor always applies clear() before the puts in the same edit,
		// whatever the call order, so the new UUID written below survives the clear.
		editor.clear();
		
		// New UUID
		UUID = java.util.UUID.randomUUID().toString().replace("-", "");

		// Save information for later
		editor.putString(KEY_UUID, UUID);
		
		// Apply modification
		editor.apply();
		
		// Stop services and reset key state
		setKeyRemoved(context);

		// Erase SQLite database
		getDB().deleteObject(context, "tokens", null, null);
		// Every local table is emptied. The preferences file named after this class (NFC, BLE,
		// language and start-engine flags) is not cleared by this method.
		getDB().deleteObject(context, "bookings", null, null);
		getDB().deleteObject(context, "customerInfo", null, null);
		getDB().deleteObject(context, "vehicle", null, null);
		getDB().deleteObject(context, "parkings", null, null);
		getDB().deleteObject(context, "visualReports", null, null);
		getDB().deleteObject(context, "reports", null, null);
		getDB().deleteObject(context, "synthesis", null, null);			
	}

	/**
	 * Retrieve notification icon
	 * 
	 * @return Notification icon
	 */
	public int getNotificationIcon() {
		return notificationDrawableId;
	}

	/**
	 * Change the notification icon
	 * 
	 * @param	drawableId
	 * 				the resource id of drawable
	 */
	public void setNotificationIcon(int drawableId) {
		this.notificationDrawableId = drawableId;
	}

	/**
	 * @return Helper to use database
	 */
	public DatabaseQueries getDB() {
		return mDatabaseQueries;
	}

	/**
	 * Ask web service for started booking
	 * 
	 * @param	context
	 * 				the application context
	 * @param	startedBookingCallback
	 * 				when web service answer the result will be notify thanks to the callBack 	
	 */
	public void synchronizeStartedBooking(final Context context, final StartedBookingCallback startedBookingCallback) {

		final Intent intent = getIntentToWebService(context);
		
		// The receiver must be set after getIntentToWebService, which replaces receiverWS. Set
		// earlier, it would land on the old instance and this callback would never fire.
		receiverWS.setReceiver(new ReceiverWS() {

			@Override
			public void onReceiveWSResult(int resultCode, Bundle data) {

				// Code 1 (a started booking exists) and code 202 (none) answer the check; any other
				// code, including network errors, is handed to onCheckFailed.
				switch (resultCode) {
				case SekorWSConsts.RETURNCODE_OK_WS:
					AppLogger.log(Log.INFO, TAG, "synchronizeStartedBooking() A started booking found, start service and download tokens");
					// Key is in hand over, start services
					setKeyDownloaded(context);

					// Notify callback
					if(startedBookingCallback != null) {
						startedBookingCallback.isStartedBookingExisting(true, data);
					}
					break;

				// With no started booking, local key state is cleared before the callback runs. By
				// the time doStartBooking continues, the BLE and GPS services are already stopped.
				case SekorWSConsts.RETURNCODE_NOSTARTEDBOOKING:
					AppLogger.log(Log.INFO, TAG, "synchronizeStartedBooking() No started key found, erase booking information");
					// Stop services and reset key state
					setKeyRemoved(context);

					// Notify callback
					if(startedBookingCallback != null) {
						startedBookingCallback.isStartedBookingExisting(false, data);
					}
					break;

				default:
					AppLogger.log(Log.INFO, TAG, "synchronizeStartedBooking() default case, returnCode: " + resultCode);
					if(startedBookingCallback != null) {
						startedBookingCallback.onCheckFailed(resultCode, data);
					}
					break;
				}
			}
		});

		intent.putExtra("action", SekorWSConsts.METHOD_ISSTARTEDBOOKING);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		startWSService(context, intent);
	}

	public void doGetSecureTime(final Context context, String vin, String random) {
		
		final Intent intent = getIntentToWebService(context);
		
		receiverWS.setReceiver(new ReceiverWS() {

			@Override
			public void onReceiveWSResult(int resultCode, Bundle data) {
				Intent localIntent = new Intent(context, BLEService.class);
				// This receiver assumes a bundle with "time" and forwards it to BLEService for
				// writing whatever the result code. No result is broadcast to the application.
				localIntent.putExtra("time", data.getString("time"));
				localIntent.putExtra("BLE_INTENT_ACTION", BluetoothActionEnum.WRITE_TIME.toString());
				context.startService(localIntent);
			}	
		});
		
		intent.putExtra("action", SekorWSConsts.METHOD_GETSECURETIME);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		intent.putExtra("vin", vin);
		intent.putExtra("random", random);
		startWSService(context, intent);
	}
	
	/**
	 * Ask web service for available parkings
	 * 
	 * @param context Application Context
	 */
	public void doGetParkings(final Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetParkings() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);

		intent.putExtra("action", SekorWSConsts.METHOD_GETPARKINGS);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		startWSService(context, intent);
	}

	/**
	 * Ask to web service all vehicles available
	 * 
	 * @param context Application Context
	 * @param startDate Booking start date
	 * @param endDate Booking end date
	 * @param gpsLat Latitude GPS position
	 * @param gpsLong Longitude GPS position
	 * @param range Search range
	 * @param vehicleClass Vehicle class required
	 */
	public void doGetFreeVehicles(final Context context, String startDate, String endDate, Float gpsLat, Float gpsLong, Integer range, Integer vehicleClass) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetFreeVehicles() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);

		intent.putExtra("action", SekorWSConsts.METHOD_GETFREEVEHICLES);
		intent.putExtra("receiverWS", receiverWS);
		// A zero latitude, longitude, range or class is treated as absent and left out of the
		// request.
		if (gpsLat != null && gpsLat != 0.0f) {
			intent.putExtra("gpsLat", gpsLat);
		}
		if (gpsLong != null && gpsLong != 0.0f) {
			intent.putExtra("gpsLong", gpsLong);
		}
		if (range != null && range != 0) {
			intent.putExtra("range", range);
		}
		if (vehicleClass != null && vehicleClass != 0) {
			intent.putExtra("vehicleClass", vehicleClass);
		}
		intent.putExtra("startTime", startDate);
		intent.putExtra("endTime", endDate);
		startWSService(context, intent);
	}

	/**
	 * Ask to web service for customer information
	 * 
	 * @param context Application Context
	 */
	public void doGetCustomerInfo(final Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetCustomerInfo() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);

		intent.putExtra("action", SekorWSConsts.METHOD_GETCUSTOMERINFO);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		startWSService(context, intent);
	}


	/**
	 * Ask web service for car tokens
	 * 
	 * @param context Application Context
	 */
	public void doGetCarTokens(final Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetCarTokens() Start");

		// Try to find existing tokens in database
		Cursor cursor = context.getContentResolver().query(CarControlContract.TOKEN_URI, 
				null, 
				null, 
				null, 
				null);

		// Any data found?
		if(cursor != null && cursor.moveToFirst()) {
			// Yes, no need to download them again ...
			AppLogger.log(Log.INFO, TAG, "doGetCarTokens() Tokens already present");

			cursor.close();
		} else {
			if(cursor != null) {
				cursor.close();
			}

			// Do WS Call
			final Intent intent = getIntentToWebService(context);

			intent.putExtra("action", SekorWSConsts.METHOD_GETCARTOKENS);
			intent.putExtra("receiverWS", receiverWS);
			intent.putExtra("login", UUID);
			startWSService(context, intent);
		}
	}

	/**
	 * Callback variant of doGetCarTokens, with retries. Its result goes only to tokenCallback and
	 * is never broadcast to the application.
	 */
	private void doGetCarTokens(final Context context, final TokenCallback tokenCallback) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetCarTokens() Start");

		// Try to find existing tokens in database
		Cursor cursor = context.getContentResolver().query(CarControlContract.TOKEN_URI, 
				null, 
				null, 
				null, 
				null);

		// Any data found?
		if(cursor != null && cursor.moveToFirst()) {
			// Yes, no need to download them again ...
			AppLogger.log(Log.INFO, TAG, "doGetCarTokens() Tokens already present");

			cursor.close();
		} else {
			if(cursor != null) {
				cursor.close();
			}

			// Do WS Call
			final Intent intent = getIntentToWebService(context);

			receiverWS.setReceiver(new ReceiverWS() {

				@Override
				public void onReceiveWSResult(int resultCode, Bundle data) {
					switch (resultCode) {
					case SekorWSConsts.RETURNCODE_OK_WS:
						if(tokenCallback != null) {
							tokenCallback.onTokenReceived();
						}
						break;

					case SekorWSConsts.RETURNCODE_NORESERVATIONTOEND:
						if(tokenCallback != null) {
							tokenCallback.onFailure();
						}
						break;

					// Any code other than 1 or 501 triggers a retry. The counter is shared across
					// calls and allows 3 retries, so at most 4 requests are made. It is reset only
					// when retries run out, not on success, so earlier failures reduce the retries
					// left for later calls.
					default:
						// Retry up to 3 times
						if(getTokenCounter < 3) {
							getTokenCounter++;
							// The retry calls this method again, so it first checks the database.
							// If tokens appeared in the meantime, no request is sent and the
							// callback is never called.
							doGetCarTokens(context, tokenCallback);
						} else {
							// Reset counter
							getTokenCounter = 0;
							if(tokenCallback != null) {
								tokenCallback.onFailure();
							}
						}
						break;
					}
				}
			});

			intent.putExtra("action", SekorWSConsts.METHOD_GETCARTOKENS);
			intent.putExtra("receiverWS", receiverWS);
			intent.putExtra("login", UUID);
			startWSService(context, intent);
		}
	}
	/**
	 * Ask web service for available cars in a given period and close to a given parking
	 * 
	 * @param context Application Context
	 * @param periodStart Start date of period
	 * @param periodEnd End date of period
	 * @param parking Parking name where cars should be available
	 */
	public void doGetAvailableCars(final Context context, String periodStart, String periodEnd, String parking) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetAvailableCars() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("periodStart", periodStart);
		intent.putExtra("periodEnd", periodEnd);
		intent.putExtra("parking", parking);
		intent.putExtra("login", UUID);
		intent.putExtra("action", SekorWSConsts.METHOD_GETAVAILABILITIES);
		startWSService(context, intent);
	}

	/**
	 * Ask to web service for creating a new booking
	 * 
	 * @param context Application Context
	 * @param startTime Booking start time
	 * @param endTime Booking end time
	 * @param startParking Name of parking to start booking
	 * @param endParking Name of parking to end booking
	 * @param vin 
	 * (Optional) If the client would like a vehicle specified, send its vin, otherwise put null
	 * @param privateVehicleUsage Private booking or not
	 */	
	public void doNewBooking(final Context context, String startTime, String endTime, String startParking, String endParking, String vin, Boolean privateVehicleUsage) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doNewBooking() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		if (startParking != null) {
			intent.putExtra("startParking", startParking);
		}
		if (endParking != null) {
			intent.putExtra("endParking", endParking);
		}
		if (vin != null) {
			intent.putExtra("vin", vin);
		}
		// A missing private-usage flag is sent as false, so the extra is always present.
		if (privateVehicleUsage == null) {
			intent.putExtra("privateVehicleUsage", false);
		} else {
			intent.putExtra("privateVehicleUsage", privateVehicleUsage);
		}
		intent.putExtra("login", UUID);
		intent.putExtra("action", SekorWSConsts.METHOD_NEWBOOKING);
		startWSService(context, intent);

	}

	/**
	 * Ask to web service cancel booking
	 * 
	 * @param context Application Context
	 * @param idBooking Booking external identifier
	 */
	public void doCancelBooking(final Context context, String idBooking) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doCancelReservation() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		intent.putExtra("action", SekorWSConsts.METHOD_DELETEBOOKING);
		intent.putExtra("idBookingExt", idBooking);
		startWSService(context, intent);
	}

	/**
	 * Method to start a booking
	 * 
	 * Contact web service to ask for a booking
	 * 
	 * @param context Application Context
	 * @param idBookingExt Booking external ID
	 */
	public void doStartBooking(final Context context, final String idBookingExt) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doStartBooking() Start");

		// Check if any started booking is in progress
		synchronizeStartedBooking(context, new StartedBookingCallback() {

			@Override
			public void onCheckFailed(int resultCode, Bundle data) {
				broadcastResultToApplication(context, CalculateConstants.getWSResultCode(resultCode), data, Command.DO_START_BOOKING.toString());
			}

			@Override
			public void isStartedBookingExisting(boolean isFound, final Bundle data) {

				if (isFound) {
					broadcastResultToApplication(context, ReturnCode.USER_HAS_ALREADY_A_STARTED_BOOKING.toString(), data, Command.DO_START_BOOKING.toString());

				} else {

					// Do WS Call
					final Intent intent = getIntentToWebService(context);

					receiverWS.setReceiver(new ReceiverWS() {
						@Override
						public void onReceiveWSResult(int resultCode, Bundle data) {
							switch(resultCode) {
							case SekorWSConsts.RETURNCODE_OK_WS:
								// Key is in hand over, start services
								setKeyDownloaded(context);

								// Notify application
								broadcastResultToApplication(context, ReturnCode.OK.toString(), data, Command.DO_START_BOOKING.toString());
								
								break;
								
							// Codes 401 and 999 are not reported directly. They fall back to
							// doUpdateBooking, which sends the final DO_START_BOOKING result
							// itself.
							case SekorWSConsts.RETURNCODE_BOOKINGALREADYSTARTED:
								// Retry through a booking update
								doUpdateBooking(context);
								
								break;
								
							case SekorWSConsts.RETURNCODE_UNKNOWNERROR:
								// Retry through a booking update
								doUpdateBooking(context);
								
								break;	
									
							default:
								// Notify application
								broadcastResultToApplication(context, CalculateConstants.getWSResultCode(resultCode), data, Command.DO_START_BOOKING.toString());
								break;
							}
						}
					});

					intent.putExtra("receiverWS", receiverWS);
					intent.putExtra("login", UUID);
					intent.putExtra("idBookingExt", idBookingExt);
					intent.putExtra("action", SekorWSConsts.METHOD_STARTBOOKING);
					// The download authorization is sent as an empty string, never absent.
					intent.putExtra("dlkeyAuthorization", "");
					startWSService(context, intent);
				}
			}
		});
	}

	/**
	 * Ask web service to update the next booking, on failure update its start date 
	 * 
	 * @param context Application Context
	 */
	private void doUpdateBooking(final Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doUpdateBooking() Start");

		// Find the next booking
		Cursor cursor = context.getContentResolver().query(CarControlContract.BOOKING_URI, 
				null, 
				"bookings_state = ?", 
				new String[]  {Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_FAILEDFETCHKEY)}, 
				null);

		// With no state-4 booking, no request is sent and no result is broadcast. The caller of
		// doStartBooking then receives nothing for the 401/999 path.
		if(cursor != null && cursor.moveToFirst()) {
			String idBooking = cursor.getString(cursor.getColumnIndex("bookings_id_ext_client"));


			final Intent intent = getIntentToWebService(context);

			receiverWS.setReceiver(new ReceiverWS() {

				@Override
				public void onReceiveWSResult(int resultCode, Bundle data) {
					switch(resultCode) {
					case SekorWSConsts.RETURNCODE_OK_WS:
						// Logging
						AppLogger.log(Log.INFO, TAG, "doUpdateBooking() Key successfully received");

						// Key is in hand over, start services
						setKeyDownloaded(context);

						// Notify application
						broadcastResultToApplication(context, ReturnCode.OK.toString(), data, Command.DO_START_BOOKING.toString());
						break;

					default:
						// Logging
						AppLogger.log(Log.WARN, TAG, "doUpdateBooking() Failed to update booking, update start date");

						// Reupdate booking
						ContentValues contentValues = new ContentValues();
						// On failure the start date of the state-4 next booking is moved to the
						// current local time, for example "2024-05-03 14:07:09". The failure code
						// is mapped through the SIM table, not the WS table.
						contentValues.put("bookings_startdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));

						context.getContentResolver().update(CarControlContract.NEXTBOOKING_URI, 
								contentValues, 
								"bookings_state = ?",
								new String[]  {"4"});

						// Notify application
						broadcastResultToApplication(context, CalculateConstants.getSIMResultCode(resultCode), data, Command.DO_START_BOOKING.toString());
						break;
					}
				}
			});

			intent.putExtra("receiverWS", receiverWS);
			intent.putExtra("action", SekorWSConsts.METHOD_UPDATEBOOKING);
			intent.putExtra("login", UUID);
			intent.putExtra("dlkeyAuthorization", "");
			intent.putExtra("idBooking", idBooking);
			startWSService(context, intent);
		}
		// The cursor is closed on every path, including when startWSService was called, because
		// the intent already holds the booking id.
		if(cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Ask web service about next booking
	 * 
	 * @param context Application Context
	 * @param toStart True to ask for a booking to start, false for a booking to end
	 */
	public void doGetNextBooking(final Context context, boolean toStart) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetNextBooking() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("tostart", toStart);
		intent.putExtra("login", UUID);
		intent.putExtra("action", SekorWSConsts.METHOD_GETNEXTBOOKING);
		startWSService(context, intent);
	}

	/**
	 * Method to stop a booking
	 * 
	 * Contact web service to ask for ending a booking
	 * 
	 * @param context Application Context
	 * @param idBookingExt Booking ID
	 * @param eventByte Event byte
	 */
	public void doEndBooking(final Context context, final String idBookingExt, String eventByte) throws SekorException {
		
		// Logging
		AppLogger.log(Log.INFO, TAG, "doEndBooking() End booking with id booking ext: " + idBookingExt);

		// Check params
		if(context == null) {
			// Null arguments throw to the caller instead of producing a broadcast, unlike every
			// other failure in this method.
			throw new SekorException("Context cannot be null");
		}
		if(idBookingExt == null) {
			throw new SekorException("idBookingExt cannot be null");
		}

		// Check network connectivity
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, or a network that is not yet connected, NO_CONNECTION is
		// broadcast and nothing is changed locally.
		if(connectivityManager.getActiveNetworkInfo() != null) {
			if(connectivityManager.getActiveNetworkInfo().isConnected()) {
				// Active internet connection, request can be processed
				try {
					Bundle data = new Bundle();

					// Retrieve booking data and calculate end date
					SekorManager sekorManager = SekorManager.getInstance();
					// This throws SekorException or BookingException when no booking matches. Both
					// are caught below and reported as UNKNOWN_ERROR before any local state
					// changes.
					BookingObject bookingObject = sekorManager.getDB().getBookingAndVehicle(context, null, "bookings_id_ext_client = ?", new String[] {idBookingExt});

					// Logging
					AppLogger.log(Log.INFO, TAG, "doEndBooking() Update booking for ending purposes");

					// Update data in database
					bookingObject.setState(CarControlContract.BOOKING_EXTRA_STATE_FINISHED);
					// The end date is local time with a numeric zone offset, for example
					// 2024-05-03T14:07:09+0200. This differs from the "yyyy-MM-dd HH:mm:ss" format
					// used in doUpdateBooking.
					bookingObject.setEndDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Calendar.getInstance().getTime()));

					// The row is matched on the client's external booking id. A count of 0 is only
					// logged and does not stop the end-booking request.
					int rows = getDB().updateObject(context, "next_bookings", bookingObject, "bookings_id_ext_client = ?", new String[] {idBookingExt});

					// Logging
					AppLogger.log(Log.INFO, TAG, "doEndBooking() Booking updated ? " + (rows > 0 ? "yes" : "no"));
					
					// Stop services and reset key state
					setKeyRemoved(context);

					// Do WS Call
					final Intent intent = getIntentToWebService(context);

					receiverWS.setReceiver(new ReceiverWS() {
						
						@Override
						public void onReceiveWSResult(int resultCode, final Bundle data) {
							switch(resultCode) {
							// Ending is a two-step exchange. Action 22 must succeed before the
							// local tokens are deleted and action 3 finishes the booking. The
							// tokens are deleted only on this path.
							case SekorWSConsts.RETURNCODE_OK_WS:
								
								// Reset database data
								context.getContentResolver().delete(CarControlContract.TOKEN_URI, null, null);

								// Ending booking process
								final Intent intent = getIntentToWebService(context);
								receiverWS.setReceiver(new ReceiverWS() {

									@Override
									public void onReceiveWSResult(int resultCode, Bundle finalData) {
										switch(resultCode) {
										case SekorWSConsts.RETURNCODE_OK_WS:
				
											// Notify application
											broadcastResultToApplication(context, ReturnCode.OK.toString(), finalData, Command.DO_END_BOOKING.toString());
											break;
				
										default:
											// Notify application
											broadcastResultToApplication(context, CalculateConstants.getWSResultCode(resultCode), finalData, Command.DO_END_BOOKING.toString());
											break;
										}
									}
								});

								intent.putExtra("idBookingExt", idBookingExt);
								intent.putExtra("receiverWS", receiverWS);
								intent.putExtra("login", UUID);
								intent.putExtra("action", SekorWSConsts.METHOD_ENDBOOKING);
								startWSService(context, intent);
								break;

							// Code 501 is still reported to the application as OK, after the key
							// is removed a second time.
							case SekorWSConsts.RETURNCODE_NORESERVATIONTOEND:
								setKeyRemoved(context);
								// Notify application
								broadcastResultToApplication(context, ReturnCode.OK.toString(), data, Command.DO_END_BOOKING.toString());
								break;
								
							// The key was removed before this request was sent. On refusal (503)
							// or any other failure it is handed back, so the services restart and
							// the user keeps access.
							case SekorWSConsts.RETURNCODE_ENDNOTALLOWED:
								// Ending is not allowed, keep the key
								setKeyDownloaded(context);
								
								// Notify application
								broadcastResultToApplication(context, ReturnCode.END_BOOKING_NOT_ALLOWED.toString(), data, Command.DO_END_BOOKING.toString());
								break;
							default:
								setKeyDownloaded(context);
								
								// Notify application
								broadcastResultToApplication(context, CalculateConstants.getWSResultCode(resultCode), data, Command.DO_END_BOOKING.toString());
								break;
							}

						}
					});
					
					intent.putExtra("idBookingExt", idBookingExt);
					intent.putExtra("receiverWS", receiverWS);
					intent.putExtra("login", UUID);
					intent.putExtra("action", SekorWSConsts.METHOD_ASKFORENDBOOKING);
					startWSService(context, intent);

				} catch (SekorException e) {
					// Logging
					AppLogger.log(Log.ERROR, TAG, "doEndBooking() SekorException: " + e.getLocalizedMessage());

					// Send result to the application
					broadcastResultToApplication(context, ReturnCode.UNKNOWN_ERROR.toString(), new Bundle(), Command.DO_END_BOOKING.toString());
				} catch (BookingException e) {
					
					// Logging
					AppLogger.log(Log.ERROR, TAG, "doEndBooking() BookingException: " + e.getLocalizedMessage());

					// Send result to the application
					broadcastResultToApplication(context, ReturnCode.UNKNOWN_ERROR.toString(), new Bundle(), Command.DO_END_BOOKING.toString());
					
				}
			} else {
				AppLogger.log(Log.ERROR, TAG, "doEndBooking() No active network ...");
				
				// Allow public callback to retreive the result
				broadcastResultToApplication(context, ReturnCode.NO_CONNECTION.toString(), new Bundle(), Command.DO_END_BOOKING.toString());
			}
		} else {
			AppLogger.log(Log.ERROR, TAG, "doEndBooking() No active network ...");
			
			// Allow public callback to retreive the result
			broadcastResultToApplication(context, ReturnCode.NO_CONNECTION.toString(), new Bundle(), Command.DO_END_BOOKING.toString());
		}
		
	}

	/**
	 * Method to read event byte and synthesis, currently does nothing
	 * 
	 * @param context Application context
	 */
	public void doReadEventByteAndSynthesis(final Context context) {
	}
	
	/**
	 * Method to close doors using BLE protocol
	 */
	public void doBLECloseDoors(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLECloseDoors() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// BLE commands are sent only while a key is handed over. Otherwise they are only
			// logged and nothing is broadcast.
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.LOCK);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLECloseDoors() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLECloseDoors() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to open doors using BLE protocol
	 */
	public void doBLEOpenDoors(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEOpenDoors() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.UNLOCK);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLECloseDoors() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLECloseDoors() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	
	
	/**
	 * Method to authenticate with ADML using BLE protocol
	 */
	public void doBLEAuthentADML(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEAuthentADML() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.PASE_AUTHENT);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEAuthentADML() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEAuthentADML() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to authorize engine start using BLE protocol
	 */
	public void doBLEAuthStart(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEAuthStart() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.AUTH_START);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEAuthStart() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEAuthStart() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to revoke engine start authorization using BLE protocol
	 */
	public void doBLERevokeAuthStart(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLERevokeAuthStart() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.END_AUTH_START);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLERevokeAuthStart() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLERevokeAuthStart() This device does not support Bluetooth Low Energy feature");
		}
	}
	

	/**
	 * Method to do unnamed action one using BLE protocol
	 */
	public void doBLEUnnamedActionOne(Context context) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEUnnamedActionOne() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.UNNAMED_ACTION_1);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionOne() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionOne() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to do unnamed action two using BLE protocol
	 */
	public void doBLEUnnamedActionTwo(Context context) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEUnnamedActionTwo() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.UNNAMED_ACTION_2);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionTwo() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionTwo() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to do unnamed action three using BLE protocol
	 */
	public void doBLEUnnamedActionThree(Context context) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEUnnamedActionThree() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.UNNAMED_ACTION_3);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionThree() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionThree() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to do unnamed action four using BLE protocol
	 */
	public void doBLEUnnamedActionFour(Context context) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEUnnamedActionFour() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.UNNAMED_ACTION_4);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionFour() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionFour() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to do unnamed action five using BLE protocol
	 */
	public void doBLEUnnamedActionFive(Context context) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEUnnamedActionFive() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.UNNAMED_ACTION_5);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionFive() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionFive() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to do unnamed action six using BLE protocol
	 */
	public void doBLEUnnamedActionSix(Context context) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEUnnamedActionSix() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.UNNAMED_ACTION_6);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionSix() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEUnnamedActionSix() This device does not support Bluetooth Low Energy feature");
		}
	}


	/**
	 * Method to open barrier, currently only logs the call
	 */
	public void doBLEOpenBarrier(Context context, String barrierId) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEOpenBarrier() Start");
	}
	
	/**
	 * Method to read synthesis from vehicle thanks to BLE protocol
	 */
	public void doBLEReadSynthesis(Context context) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEReadSynthesis() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.GET_VEHICLE_DATA);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLECloseDoors() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLECloseDoors() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to connect to the vehicle
	 */
	public void doBLEConnectionAttempt(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEConnectionAttempt() Start");
			
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.CONNECTION);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEConnectionAttempt() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEConnectionAttempt() This device does not support Bluetooth Low Energy feature");
		}
	}

	/**
	 * Method to disconnect from vehicle
	 */
	public void doBLEDisconnection(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "doBLEDisconnection() Start");
		
		// Start BLE service to communicate with vehicle
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(isKeyHandover(context)) {
				startBLEService(context, BluetoothActionEnum.DISCONNECTION);
			} else {
				AppLogger.log(Log.WARN, TAG, "doBLEDisconnection() Action cannot be done for now");
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "doBLEDisconnection() This device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Method to send synthesis to the server
	 * 
	 * @param	context
	 * 				Application Context
	 */
	public void doSendSynthesis(final Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doSendSynthesis() Start");

		// Do WS Call
		final Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		intent.putExtra("action", SekorWSConsts.METHOD_SENDSYNTHESIS);
		startWSService(context, intent);
	}
	
	/**
	 * Method for sending car state to the server
	 * 
	 * @param context Application Context
	 */
	public void doSendCarState(Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doSendCarState() Start");

		// Do WS Call
		Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		// This request carries no login, unlike most other calls.
		intent.putExtra("action", SekorWSConsts.METHOD_SENDCARREPORT);
		startWSService(context, intent);
	}
	
	/**
	 * Method for asking car state to the server
	 * 
	 * @param context Application Context
	 */
	public void doGetCarState(Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetCarState() Start");

		// Do WS Call
		Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("action", SekorWSConsts.METHOD_GETCARREPORT);
		startWSService(context, intent);
	}

	/**
	 * Method for sending visual state to the server
	 * 
	 * @param context Application Context
	 */
	public void doSendVisualCarState(Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doSendVisualCarState() Start");

		// Do WS Call
		Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		intent.putExtra("action", SekorWSConsts.METHOD_SENDVISUALCARREPORT);
		startWSService(context, intent);
	}

	/**
	 * Method for asking visual car state to the server
	 * 
	 * @param context Application Context
	 */
	public void doGetVisualCarState(Context context) {

		// Logging
		AppLogger.log(Log.INFO, TAG, "doGetVisualCarState() Start");

		// Do WS Call
		Intent intent = getIntentToWebService(context);
		intent.putExtra("receiverWS", receiverWS);
		intent.putExtra("login", UUID);
		intent.putExtra("action", SekorWSConsts.METHOD_GETVISUALCARREPORT);
		startWSService(context, intent);
	}

	
	/**
	 * Allow public callback to access to the UUID
	 * 
	 * @param context the application context
	 * @return UUID or null if UUID haven't been retrieve yet
	 */
	public String getUUID(Context context) {

		if(UUID == null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// "0" marks "nothing stored" here, while initSekor checks for the empty string. An
			// empty stored value is therefore returned as the UUID.
			String uuid = preferences.getString(KEY_UUID, "0");
			if(uuid.equals("0")) {
				// No UUID stored yet, generate one
				initSekor(context);
				// Setting this flag stops getGcmRegId from running initSekor a second time in the
				// same process.
				isInitializingCardlet = true;
			} else {
				UUID = uuid;
			}
		}

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "getUUID() UUID: " + UUID);

		return UUID;
	}

	/**
	 * Allow public callback to access to GCM registration ID
	 * 
	 * @param context the application context
	 * @return GCM registration ID or "0" if it has not been received yet
	 */
	public String getGcmRegId(Context context) {
		
		String regId = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_GCM_REG_ID, "0");
		// Until a GCM registration id is stored, the first call per process runs initSekor. Later
		// calls only return "0".
		if(regId.equals("0") && !isInitializingCardlet) {
			// Initialize the SDK once
			initSekor(context);
			isInitializingCardlet = true;
			AppLogger.log(Log.WARN, TAG, "getGcmRegId() Gcm Reg Id not received yet");
		}
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "getGcmRegId() GCM Reg Id: " + regId);
		
		return regId;
	}
	
	/**
	 * Allow public callback to get the vehicle doors state
	 * 
	 * @param context the application context
	 * @return <code>VEHICLE_DOORS_STATE_LOCKED</code> or <code>VEHICLE_DOORS_STATE_UNLOCKED</code> 
	 */
	public int getVehicleDoorsState(Context context) {
		// The state defaults to locked when never saved.
		int state = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_VEHICLE_DOORS_STATE, VEHICLE_DOORS_STATE_LOCKED);

		AppLogger.log(Log.VERBOSE, TAG, "getVehicleDoorsState() State=" + (state == VEHICLE_DOORS_STATE_LOCKED ? "Locked" : "Unlocked"));
		return state;
	}

	/**
	 * Allow public callback to get the vehicle motor state
	 * 
	 * @param context the application context
	 * @return <code>VEHICLE_MOTOR_STATE_START</code> or <code>VEHICLE_MOTOR_STATE_STOP</code> 
	 */
	public int getVehicleMotorState(Context context) {
		// The state defaults to stopped when never saved.
		int state = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_VEHICLE_MOTOR_STATE, VEHICLE_MOTOR_STATE_STOP);
		
		AppLogger.log(Log.VERBOSE, TAG, "getVehicleMotorState() State=" + (state == VEHICLE_MOTOR_STATE_START ? "Started" : "Stopped"));
		return state;
	}
	
	/**
	 * Check if some internet call is in progress
	 * 
	 * @param context
	 * 				is the application context required for finding WS Service running 
	 * @return <code>true</code> if WS communication is in progress, <code>false</code> otherwise
	 */
	public boolean isPendingInternetCalls(Context context) {
		
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The match is on the exact class name
		// of SekorWSService, so any running instance counts as a pending call.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SekorWSService.class.getCanonicalName().equals(service.service.getClassName())) {
				// Logging
				AppLogger.log(Log.INFO, TAG, "isPendingInternetCalls() WS still in progress");
				return true;
			}
		}

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "isPendingInternetCalls() No more WS in progress");
		return false;
	}
	
	
	/**
	 * Restart or stop internal services when a preference has changed
	 * 
	 * @param context Application context
	 * @param sharedPrefs Shared preferences
	 * @param key Key of the preference which has changed
	 */
	public void notifyServicePrefChanged(final Context context, SharedPreferences sharedPrefs, String key) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "notifyServicePrefChanged() Start");
		
		// Check parameters
		if(sharedPrefs != null && context != null && key != null && isKeyHandover(context)) {
			// BLE scanner
			if(key.equalsIgnoreCase("pref_ble_scan_interval") ||
					key.equalsIgnoreCase("pref_ble_scanner_time")) {
				
				// Device support BLE
				if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					
					// Scan settings are not applied here. BLEService is asked to reload them
					// through this broadcast.
					context.sendBroadcast(new Intent("key_broadcastreceiver_ble"));
				}
			}
			
			// Shake to open
			else if(key.equalsIgnoreCase("pref_shake_max_shake_duration") ||
					key.equalsIgnoreCase("pref_shake_max_pause_between_change") ||
					key.equalsIgnoreCase("pref_shake_min_direction_change") ||
					key.equalsIgnoreCase("pref_shake_min_force") ||
					key.equalsIgnoreCase("pref_shake_min_pause_between_actions")) {
				
				// The service is restarted only if shake to open is enabled, so new settings are
				// read. A disabled feature stays stopped.
				if(isShakeToOpenActivated(context)) {
					// Re-Start data acquisition
					context.stopService(new Intent(context, ShakerService.class));
					startShakerService(context);
					
				}
			}
			
			else if(key.equalsIgnoreCase("pref_gps_interval") ||
					key.equalsIgnoreCase("pref_gps_distance_from_car")) {
				
				if(isAutomaticVehicleSearchActivated(context)) {
					// Re-Start data acquisition
					context.stopService(new Intent(context, GPSService.class));
					startGPSService(context);
					
				}
				
			} else if(key.equalsIgnoreCase("pref_automatic_vehicle_search")) {
				// The default of true must match isAutomaticVehicleSearchActivated, or a missing
				// preference would be read two ways.
				if(sharedPrefs.getBoolean("pref_automatic_vehicle_search", true)) {
					startGPSService(context);
				} else {
					context.stopService(new Intent(context, GPSService.class));
				}
			} else if(key.equalsIgnoreCase("pref_enable_shake_to_open")) {
				if(sharedPrefs.getBoolean("pref_enable_shake_to_open", false)) {
					startShakerService(context);
				} else {
					context.stopService(new Intent(context, ShakerService.class));
				}
			}
		}
	}
	
	/**
	 * Allow to get the preferences file for automatic vehicle detection
	 * 
	 * @param context Application Context
	 * @return true if android framework need to run GPS service, false otherwise
	 */
	private boolean isAutomaticVehicleSearchActivated(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the default preferences file, and a missing value means enabled.
		boolean isStarted = sharedPreferences.getBoolean("pref_automatic_vehicle_search", true);
		
		// Logging
		AppLogger.log(Log.DEBUG, TAG, "isAutomaticVehicleSearchActivated() is started ? " + isStarted);
		
		return isStarted;
	}
	
	/**
	 * Tell whether doors may be opened by shaking the phone
	 * 
	 * @param context Application Context
	 * @return true if shake to open is enabled, false otherwise
	 */
	private boolean isShakeToOpenActivated(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing value means disabled.
		boolean isAuthorized = sharedPreferences.getBoolean("pref_enable_shake_to_open", false);
		
		// Logging
		AppLogger.log(Log.DEBUG, TAG, "isShakeToOpenActivated() is authorized ? " + isAuthorized);
		
		return isAuthorized;
	}
	
	
	/**
	 * Start eventually new BLE and GPS service not already started
	 * 
	 * @param context Application context
	 */
	private void setKeyDownloaded(Context context) {

		// Logging
		AppLogger.log(Log.DEBUG, TAG, "setKeyDownloaded() Start BLE and GPS services");
		
		if(context == null) {
			// Logging
			AppLogger.log(Log.ERROR, TAG, "setKeyDownloaded() context is null");
		} else {
			// Handover state is saved before the services start, so the services and any
			// isKeyHandover check see the key as present.
			setKeyHandoverState(context, true);
			startBLEService(context, null);
			if(isAutomaticVehicleSearchActivated(context)) {
				startGPSService(context);
			} else {
				context.stopService(new Intent(context, GPSService.class));
			}
		}
	}

	/**
	 * Stop services and reset key state
	 */
	private void setKeyRemoved(Context context) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "setKeyRemoved() Start");

		// Stop working service when doing background computation
		context.stopService(new Intent(context, GPSService.class));
		
		// Check feature
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Logging
			AppLogger.log(Log.WARN, TAG, "setKeyRemoved() Device does not support Bluetooth Low Energy feature");	
		} else {
			context.stopService(new Intent(context, BLEService.class));
		}
		

		// Check option for Shake to open
		if(isShakeToOpenActivated(context)) {
			// ShakerService is stopped only when shake to open is enabled. It is not running
			// otherwise.
			context.stopService(new Intent(context, ShakerService.class));
		}

		// Reset preferences for GPS
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor editor = prefs.edit();
		// Clearing the stored car position to 0,0 makes the next automatic search start without a
		// known location.
		editor.putFloat("carLocationLat", 0);
		editor.putFloat("carLocationLong", 0);
		editor.apply();
		
		// Reset GPS state for future automatic vehicle detection
		StateTool.setGPSServiceState(context, false);
		
		// Delete booking started key in preference
		setKeyHandoverState(context, false);

		// Reset ADML State
		StateTool.setADMLPopupViewStatus(context, false);
		// This sets the BLE-operation-in-process flag to true, not false, while the other states
		// here are reset to false.
		StateTool.setBLEOperationInProcess(context, true);
	}

	/**
	 * Start the GPS service
	 * 
	 * @param context Application Context
	 */
	private void startGPSService(Context context) {
		
		// Save service state
		StateTool.setGPSServiceState(context, true);

		// Start service
		context.startService(new Intent(context, GPSService.class));
	}
	
	/**
	 * Start the shaker service
	 * 
	 * @param context Application Context
	 */
	private void startShakerService(Context context) {

		// Save service state
		StateTool.setShakerServiceState(context, true);

		// Start service
		context.startService(new Intent(context, ShakerService.class));
	}

	/**
	 * Start BLE service
	 * 
	 * @param context Application Context
	 */
	private void startBLEService(Context context, BluetoothActionEnum bleAction) {
		
		// Start service
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// With no action, BLEService starts in its default mode. With an action, the enum name
			// travels as the "BLE_INTENT_ACTION" string, so renaming an enum constant changes what
			// the service receives.
			if(bleAction != null) {
				Intent intent = new Intent(context, BLEService.class);
				intent.putExtra("BLE_INTENT_ACTION", bleAction.toString());
				
				// Start service
				context.startService(intent);
			} else {
				
				// Start service
				context.startService(new Intent(context, BLEService.class));
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "startBLEService() Device does not support Bluetooth Low Energy feature");
		}
	}
	
	/**
	 * Set device support NFC
	 * 
	 * @param context Application Context
	 * @param support True if device support NFC, false otherwise
	 */
	private void setDeviceSupportNFC(Context context, boolean support) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "setDeviceSupportNFC() Set device support NFC to " + support);

		// Open preferences
		Editor editor = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean("pref_device_support_nfc", support);

		// Save modification
		editor.apply();
	}
	
	/**
	 * Set device support BLE
	 * 
	 * @param context Application Context
	 * @param support True if device support BLE, false otherwise
	 */
	private void setDeviceSupportBLE(Context context, boolean support) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "setDeviceSupportBLE() Set device support NFC to " + support);

		// Open preferences
		Editor editor = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean("pref_device_support_ble", support);

		// Save modification
		editor.apply();
	}
	
	/**
	 * Test if device support NFC
	 * 
	 * @param context Application Context
	 * @return True if device support NFC, false otherwise
	 */
	public boolean isDeviceSupportNFC(Context context) {

		boolean support = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean("pref_device_support_nfc", false);

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "isDeviceSupportNFC() Device support NFC ? " + support);

		return support;
	}

	/**
	 * Test if device support BLE
	 * 
	 * @param context Application Context
	 * @return True if device support BLE, false otherwise
	 */
	public boolean isDeviceSupportBLE(Context context) {

		boolean support = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean("pref_device_support_ble", false);

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "isDeviceSupportBLE() Device support BLE ? " + support);

		return support;
	}

	/**
	 * Test if phone is connected to the vehicle
	 * 
	 * @param context Application Context
	 * @return True if connected, false otherwise
	 */
	public boolean isConnectedToVehicle(Context context) {

		boolean isConnected = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isConnectedToVehicle", false);

		// Logging
		AppLogger.log(Log.DEBUG, TAG, "isConnectedToVehicle() is connected ? " + isConnected);

		return isConnected;
	}

	/**
	 * Store the language
	 * 
	 * @param context Application Context
	 * @param language Language code
	 */
	public void setLanguage(Context context, String language) {
		Editor editor = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		editor.putString("pref_language", language);
		editor.apply();
	}

	/**
	 * @param context Application Context
	 * @return Stored language code, "en" by default
	 */
	public String getLanguage(Context context) {
		return context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).getString("pref_language", "en");
	}

	/**
	 * Set authorization to do BLE Start Engine operation or not
	 * 
	 * @param context Application Context
	 * @param isAuthorized True if operation authorized, false otherwise
	 */
	public void setBLEStartEngineAuthorization(Context context, boolean isAuthorized) {
		
		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "setBLEStartEngineAuthorization() Set authorization to start engine with ble to " + isAuthorized);
		
		Editor editor = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean("authorizeBLEStartEngineOperation", isAuthorized);
		editor.apply();
	}
	
	/**
	 * Set automatic vehicle search enabled or not
	 * 
	 * @param context Application Context
	 * @param enabled 
	 * 				<p><code>true</code>, automatic search is enabled</p>
	 * 				<p><code>false</code>, automatic search is disabled</p>
	 */
	public void setAutomaticVehicleSearch(Context context, boolean enabled) {

		// Logging
		AppLogger.log(Log.VERBOSE, TAG, "setAutomaticVehicleSearch() Set automatic search to " + enabled);

		// Open preferences
		// The default preferences, where isAutomaticVehicleSearchActivated and
		// notifyServicePrefChanged read it.
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("pref_automatic_vehicle_search", enabled);

		// Save modification
		editor.apply();
	}
	
	/**
	 * Set the key in hand over i.e. application is started
	 * 
	 */
	private void setKeyHandoverState(Context context, boolean isStarted) {
		
		// Logging 
		AppLogger.log(Log.DEBUG, TAG, "setKeyHandoverState() Set to " + isStarted);
		
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		// The preference key is spelled "keyHangOverState". Readers and writers must use this
		// exact spelling.
		editor.putBoolean("keyHangOverState", isStarted);

		editor.apply();
	}
	
	/**
	 * Returns the status if key is in hand over i.e. application is started
	 * 
	 */
	private boolean isKeyHandover(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// With no stored value, no key is handed over, so every BLE action is refused until a
		// booking is started.
		boolean isStarted = preferences.getBoolean("keyHangOverState", false);
		
		// Logging 
		AppLogger.log(Log.DEBUG, TAG, "isKeyHandover() Key are handover ? " + isStarted);
		
		return isStarted;
	}
	
	/**
	 * Save the vehicle doors state 
	 * 
	 * @param context Application Context
	 * @param state Vehicle state, <code>VEHICLE_DOORS_STATE_LOCKED</code> or <code>VEHICLE_DOORS_STATE_UNLOCKED</code>
	 */
	private void setVehicleDoorsState(Context context, int state) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		// Logging 
		AppLogger.log(Log.DEBUG, TAG, "setVehicleDoorsState() Set vehicle doors state to: " + (state == VEHICLE_DOORS_STATE_LOCKED ? "Locked" : "Unlocked" ));
		
		editor.putInt(PREFERENCE_KEY_VEHICLE_DOORS_STATE, state);
		editor.apply();
	}

	/**
	 * Save the vehicle motor state 
	 * 
	 * @param context Application Context
	 * @param state Vehicle state, <code>VEHICLE_MOTOR_STATE_START</code> or <code>VEHICLE_MOTOR_STATE_STOP</code>
	 */
	private void setVehicleMotorState(Context context, int state) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		// Logging 
		AppLogger.log(Log.DEBUG, TAG, "setVehicleMotorState() Set vehicle motor state to: " + (state == VEHICLE_MOTOR_STATE_START ? "Started" : "Stopped" ));
		
		editor.putInt(PREFERENCE_KEY_VEHICLE_MOTOR_STATE, state);
		editor.apply();
	}
	
	/**
	 * <p>
	 * Store synthesis content into database.
	 * </p>
	 * <p>
	 * This can help for cases where event byte action is not trigger but state of vehicle has changed i.e. vehicle id booked.
	 * </p>
	 * @param context
	 * @param synthesisVehicle
	 * @param eventByte 
	 */
	private void saveSynthesisToDatabase(final Context context, final SynthesisObject synthesisVehicle, EventByte eventByte) {

		// Logging 
		AppLogger.log(Log.VERBOSE, TAG, "saveSynthesisToDatabase() Save synthesis to DB");
		
		// Set operation code and state from event byte
		synthesisVehicle.setOperationCodeAndState(eventByte);

		// Set vehicle ID, needed for pushing update to backend
		try {
			BookingObject bookingObject = SekorManager.getInstance().getDB().getBookingAndVehicle(context, null, "bookings_state = ?", new String[] {Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS)});
			synthesisVehicle.setVehicleId(bookingObject.getVehicleId());
		} catch (SekorException e) {
			// Logging 
			AppLogger.log(Log.ERROR, TAG, "saveSynthesisToDatabase() SekorException, service will stop: " + e.getLocalizedMessage());
			return;
		} catch (BookingException e) {
			// Logging 
			AppLogger.log(Log.ERROR, TAG, "saveSynthesisToDatabase() BookingException, service will stop: " + e.getLocalizedMessage());
			return;
		} finally {
			// Get position 
			LocationTool locationTool = new LocationTool();
			// The callback runs after the location is obtained. Insert, send and vehicle update
			// happen then, not when this method returns.
			locationTool.getCurrentLocation(context, synthesisVehicle, new LocationUpdater() {

				@Override
				public void onLocationUpdated(SynthesisObject updatedSynthesis) {

					SekorManager.getInstance().getDB().insertObject(context, "synthesis", updatedSynthesis);
					SekorManager.getInstance().doSendSynthesis(context);
					
					// Without a vehicle id, the stored vehicle position is left unchanged.
					if(synthesisVehicle.getVehicleId() != null) {
						// Update vehicle information
						try {
							SekorManager.getInstance().getDB().updateObject(context, 
									"vehicle", 
									new VehicleObject(updatedSynthesis.getGpsLat(), 
											updatedSynthesis.getGpsLong()), 
											BaseColumns._ID + " = ?", 
											new String[] {Long.toString(synthesisVehicle.getVehicleId())});
						} catch (SekorException e) {
							// Logging 
							AppLogger.log(Log.ERROR, TAG, "CallBackTask#doInBackground() SekorException: " + e.getLocalizedMessage());
						}
					}
				}
			});
		}
	}
	
	/**
	 * Tool for sending message to public broadcast intent
	 * 
	 * @param context Application Context
	 * @param resultCode Result code to send to public api
	 * @param data Data to send
	 * @param command Serialized command send like <code>Command.DO_SEND_SYNTHESIS.toString()</code>
	 */
	private void broadcastResultToApplication(final Context context, String resultCode, Bundle data, String command) {
		
		// Check root content
		if(data == null) {
			// A null bundle is replaced so the result code and method are always present for the
			// application.
			data = new Bundle();
		}
		// The codes are sent as enum names. Renaming a ReturnCode or Command constant changes the
		// strings the application matches on.
		data.putString(KEY_RESULT_CODE, resultCode);
		data.putString(KEY_RESULT_METHOD, command);
		this.broadcastResultToApplication(context, data);
	}

	/**
	 * Tool for sending message to public broadcast intent
	 * 
	 * @param context Application Context
	 * @param data Data to send
	 */
	private void broadcastResultToApplication(Context context, Bundle data) {
		
		// Default case, send message to pubic Broadcast
		AppLogger.log(Log.VERBOSE, TAG, "broadcastResultToApplication() Send result with API " + API_PERMISSION);
		Intent i = new Intent(ACTION_RECEIVER);
		// The package restriction limits delivery to receivers inside this application.
		i.setPackage(context.getPackageName());
		i.putExtra(KEY_RESULT_DATA, data);
		context.sendBroadcast(i);
	}

	/**
	 * Check if the application have previously the rights for using classical methods in the SDK.
	 * 
	 * @param context the application context
	 * @return true if all following permission are ok for the apllication, false otherwise 
	 * (android.permission.BLUETOOTH / android.permission.BLUETOOTH_ADMIN)
	 */
	private boolean hasRightPermissions(Context context) {
		
		// Check Bluetooth permissions
		if(context == null 
				|| context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_DENIED 
				|| context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_DENIED) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the intent for SekorWSService and, as a side effect, replaces the shared receiverWS
	 * field with a fresh receiver. Callers that install their own callback must call this first
	 * and then call receiverWS.setReceiver, because a later call to this method discards that
	 * callback. The default receiver set here passes the raw result bundle straight to the
	 * application broadcast.
	 */
	private Intent getIntentToWebService(final Context context) {

		// Logging 
		AppLogger.log(Log.DEBUG, TAG, "getIntentToWebService() Start");
		
		final Intent intent = new Intent(context, SekorWSService.class);
		// Results are delivered on the main looper, so every ReceiverWS callback in this class
		// runs on the UI thread whichever thread started the request.
		receiverWS = new ResultReceiverWS(new Handler(Looper.getMainLooper()));
		
		// SetupReceiver 
		receiverWS.setReceiver(new ReceiverWS() {

			@Override
			public void onReceiveWSResult(int resultCode, Bundle data) {

				// Logging 
				AppLogger.log(Log.DEBUG, TAG, "getIntentToWebService() Default receiver used for method " + (data.containsKey(KEY_RESULT_METHOD) ? data.getString(KEY_RESULT_METHOD) : "unknown"));
				
				broadcastResultToApplication(context, data);
			}
		});

		// Callers put "receiverWS" again after replacing its callback. The extra holds the same
		// object, so either order sends the current receiver.
		intent.putExtra("receiverWS", receiverWS);
		return intent;
	}

	/**
	 * Allow to start Web Service Service with data to send
	 * 
	 * @param context Application Context
	 * @param intent Data to send to the WSService
	 * @return The component name of the Service 
	 */
	private ComponentName startWSService(Context context, Intent intent) {

		// Logging 
		AppLogger.log(Log.DEBUG, TAG, "startWSService() Start");

		// Start service
		return context.startService(intent);
	}
	
}
