package com.solraria.car.control.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solraria.car.control.R;
import com.solraria.car.control.data.ble.BluetoothCrashManager;
import com.solraria.car.control.data.ble.BluetoothSekorProfile;
import com.solraria.car.control.data.ble.BluetoothStateConnection;
import com.solraria.car.control.data.ble.CharacteristicSekor;
import com.solraria.car.control.data.ble.ScanningImpl;
import com.solraria.car.control.tools.HexStringConverter;

import java.lang.reflect.Method;

import unnamed.AppLogger;

/**
 * Class uses of Bluetooth Low Energy protocol to connect and communicate with embedded devices.
 * The service manages the connection with Bluetooth Low Energy devices worth a defined profile that will return to the user.
 */
public abstract class GenericBluetoothService extends Service {

	/** Timeout in milliseconds of a connection attempt with the Bluetooth device */
	private static final int CONNECTION_BLE_TIMEOUT = 10000;
	/** Timeout in milliseconds of the disconnect progress. */
	private static final int DISCONNECT_PROGRESS_TIMEOUT = 1000;
	/** Log tag */
	private static final String TAG = "GenericBluetoothService";
	/** Class to handle connection and interconnection with device*/
	private ScanningImpl mScanningImpl;
	/** Bluetooth Adapter */
	private BluetoothAdapter mBluetoothAdapter;
	/** Handle of the current connection*/
	private BluetoothGatt mBluetoothGatt;
	/** State Bluetooth Communication of the device*/
	private BluetoothStateConnection mBluetoothStateConnection = BluetoothStateConnection.DISCONNECTED;
	/** Specific profile of connected  device */
	private BluetoothSekorProfile mBluetoothSekorProfile;
	/** Object containing the GATT callback of the service */
	private BluetoothGattCallback mGattCallback;
	/** Object that manages Handler*/
	private Handler mHandler;
	/** Class for resolving BLE sending stack issues*/
	private BluetoothCrashManager mBluetoothCrashManager;

	/**{@inheritDoc} */
	@Override
	public void onCreate() {
		super.onCreate();
		// Bound to the main looper so the timeout tasks run on the main thread.
		mHandler = new Handler(Looper.getMainLooper());
		isBLEServiceStoped = false;
		mBluetoothAdapter = getBluetoothAdapter();
		mBluetoothCrashManager = new BluetoothCrashManager(getApplicationContext());
		// Registered once here; unregistered in onDestroy, where IllegalArgumentException from an
		// unregistered receiver is caught.
		registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		int scanningDelay;
		int scanningInterval;

		scanningDelay = preferences.getInt("pref_ble_scanner_time", getResources()
				.getInteger(R.integer.default_scanner_time));

		scanningInterval = preferences.getInt("pref_ble_scan_interval",
				getResources().getInteger(R.integer.default_scan_interval_time));

		// Preferences are stored in seconds and ScanningImpl takes milliseconds, for example 5
		// becomes 5000.
		mScanningImpl = new ScanningImpl(getApplicationContext(), scanningInterval * 1000, scanningDelay * 1000, mBluetoothCrashManager);
	}

	/**{@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mBluetoothStateReceiver);
		} catch (IllegalArgumentException exception) {
			AppLogger.log(android.util.Log.ERROR, TAG, "onDestroy() IllegalArgumentException: "
					+ exception.getLocalizedMessage());
		}

	}

	/**
	 * Get the specific ble profile of the Sekor device
	 * @return the {@link BluetoothSekorProfile} associated to the device
	 */
	BluetoothSekorProfile getBluetoothSekorProfile() {
		return mBluetoothSekorProfile;
	}

	/**
	 * Get the object that manages Bluetooth.
	 * @return The {@link BluetoothAdapter} associated to the manager.
	 */
	BluetoothAdapter getBluetoothAdapter() {
		// The adapter is looked up once and cached; null is returned and logged if the manager or
		// adapter is missing, and the lookup is tried again on the next call.
		if (mBluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager == null) {
				AppLogger.log(android.util.Log.ERROR, TAG, "getBluetoothAdapter() BluetoothManager not initialized");
				return null;
			}

			mBluetoothAdapter = manager.getAdapter();
			if (mBluetoothAdapter == null) {
				AppLogger.log(android.util.Log.ERROR, TAG, "getBluetoothAdapter() BluetoothAdapter not initialized");
			}
		}
		return mBluetoothAdapter;
	}

	/**
	 * Start scanning that detects Bluetooth Low Energy connectable devices.
	 * @param deviceAddress the address of the ble device that we try to scan
	 */
	void scanAndConnectToBleDevice(final String deviceAddress) {
		// Scanning is refused when the adapter is missing or off, and while already connecting or
		// connected.
		if (getBluetoothAdapter() == null
				|| !getBluetoothAdapter().isEnabled()
				|| mBluetoothStateConnection == BluetoothStateConnection.CONNECTING
				|| mBluetoothStateConnection == BluetoothStateConnection.CONNECTED) {
			AppLogger.log(android.util.Log.WARN, TAG, "scanAndConnectToBleDevice() Cannot start because ," + 
									" BluetoothAdapter is null ? " + (getBluetoothAdapter() == null)
									+ ", Connection state: "
									+ mBluetoothStateConnection.toString());
			return;
		}

		AppLogger.log(android.util.Log.VERBOSE, TAG, "scanAndConnectToBleDevice() Start scan command");
		mScanningImpl.scanLeDevice(deviceAddress, deviceScanListener);
	}

	/**
	 * Stop the Bluetooth Low Energy scan
	 */
	void stopLeScan() {
		mScanningImpl.stopLeScan();
	}

	/**
	 * Return the current Bluetooth state communication
	 * @return the current {@link BluetoothStateConnection} of the communication with the device
	 */
	BluetoothStateConnection getBluetoothStateConnection() {
		return mBluetoothStateConnection;
	}
	
	/**
	 * Used to inform the state connection of Bluetooth Service and to trigger on events.
	 * @param newState The new Bluetooth connection state.
	 */
	void notifyAndChangeConnectionState(final BluetoothStateConnection newState) {
		// Repeated states are dropped, so subclasses receive onBluetoothStateChanged only on a
		// real transition.
		if (mBluetoothStateConnection != newState) {
			setBluetoothStateConnection(newState);
			onBluetoothStateChanged(newState);
		}
	}

	/**
	 * Get the instance of this service.
	 *
	 * @return {@link GenericBluetoothService} of this service
	 */
	GenericBluetoothService getInstance() {
		return this;
	}

	/**
	 * Returns true if the bluetooth is On.
	 *
	 * @return true if Bluetooth On, false otherwise
	 */
	protected boolean isBluetoothOn() {
		// Uses the cached adapter directly; it is null on a device without Bluetooth.
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Returns the instance of the BluetoothCrashManager.
	 *
	 * @return {@link BluetoothCrashManager} the instance of the crash manager.
	 */
	BluetoothCrashManager getBluetoothCrashResolver() {
		return mBluetoothCrashManager;
	}

	/**
	 * Reinitializes the ScanningImpl object with the new scan values.
	 */
	void resetScanningValues() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The old scanner is stopped first so its scan does not keep running once it is replaced.
		mScanningImpl.stopLeScan();
		mScanningImpl = null;

		// Create a new scan implementation with the new values from the settings
		mScanningImpl = new ScanningImpl(getApplicationContext(),
				preferences.getInt("pref_ble_scan_interval", getResources().getInteger(R.integer.default_scan_interval_time)) * 1000,
				preferences.getInt("pref_ble_scanner_time", getResources().getInteger(R.integer.default_scanner_time)) * 1000,
				mBluetoothCrashManager);
	}
	
	/**
	 * Connect to the GATT server hosted on the Bluetooth LE device.
	 * This method involves getting a remote device object from the local Bluetooth adapter and then to connect to.
	 * The connection result is reported asynchronously through the GATT callback.
	 * @param address The device address of the destination device.
	 */
	private synchronized void connect(final String address) {
		if (mBluetoothStateConnection == BluetoothStateConnection.CONNECTING
				|| mBluetoothStateConnection == BluetoothStateConnection.CONNECTED) {
			AppLogger.log(android.util.Log.WARN, TAG, "connect() An attempt to connect has already started");
			return ;
		}

		AppLogger.log(android.util.Log.VERBOSE, TAG, "connect() to " + address);
		// A fresh profile per attempt so characteristics from a previous device or session are not
		// reused.
		mBluetoothSekorProfile = new BluetoothSekorProfile();

		// Closed and cleared before the checks so a failed attempt never leaves a handle from an
		// earlier connection behind.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = null;

		// Check if the Bluetooth adapter is available and if the device address selected is not null
		if (getBluetoothAdapter() == null || address == null) {
			AppLogger.log(android.util.Log.ERROR, TAG, "connect() BluetoothAdapter not initialized or unspecified address");
			notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
			return ;
		}

		try {
			// getRemoteDevice(..) throws IllegalArgumentException for a badly formatted address.
			mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, getBluetoothGattCallback());

			if (mBluetoothGatt == null) {
				AppLogger.log(android.util.Log.ERROR, TAG, "connect() Connection to device failed");
				notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
			} else {
				notifyAndChangeConnectionState(BluetoothStateConnection.CONNECTING);

				// Cancel the attempt if still connecting after CONNECTION_BLE_TIMEOUT milliseconds.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mBluetoothStateConnection == BluetoothStateConnection.CONNECTING) {
							disconnect();
						}
					}
				}, CONNECTION_BLE_TIMEOUT);
			}

		} catch (IllegalArgumentException e) {
			AppLogger.log(android.util.Log.ERROR, TAG, "connect() Wrong device address given");
			notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
		}
	}

	/**
	 * Read a characteristic data.
	 * @param characName The characName of the data requested
	 * @return If the read operation was initiated successfully
	 */
	boolean readDataOnCharacteristic(BluetoothSekorProfile.CharacName characName) {
		boolean isSucceed = false;
		// With no connection the state is forced to DISCONNECTED and false is returned.
		if (mBluetoothGatt == null || mBluetoothSekorProfile == null) {
			AppLogger.log(android.util.Log.ERROR, TAG, "readDataOnCharacteristic() BluetoothGatt is null");
			AppLogger.log(new Exception("readDataOnCharacteristic() BluetoothGatt is null"));
			notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
			return isSucceed;
		}

		CharacteristicSekor profileChar = getBluetoothSekorProfile()
				.getAppService()
				.getCharacteristic(characName);
		BluetoothGattCharacteristic charac = null;
		charac = profileChar.getRealGattCharacteristic();
		if (charac != null) {
			AppLogger.log(android.util.Log.VERBOSE, TAG, "readDataOnCharacteristic() Charac: " + characName
					+ ", previous data: "
					+ HexStringConverter.byteArrayToHexString(charac.getValue()));
			isSucceed = mBluetoothGatt.readCharacteristic(charac);
		} else {
			AppLogger.log(android.util.Log.WARN, TAG, "readDataOnCharacteristic() Characteristic characName does not exists on this device");
		}
		return isSucceed;
	}

	/**
	 * Write data to a characteristic.
	 * @param name The name of the characteristic
	 * @param byteArrayValue Value to write to the characteristic
	 * @return If the write operation was initiated successfully
	 */
	public boolean writeDataOnCharacteristic(BluetoothSekorProfile.CharacName name, byte[] byteArrayValue) {
		AppLogger.log(android.util.Log.VERBOSE, TAG, "writeDataOnCharacteristic() Write " + HexStringConverter.byteArrayToHexString(byteArrayValue)
							+ " on Characteristic " + name);
		BluetoothGattCharacteristic charac = null;
		boolean isSucceed = false;

		if (mBluetoothGatt == null || mBluetoothSekorProfile == null) {
			AppLogger.log(android.util.Log.ERROR, TAG, "writeDataOnCharacteristic() BluetoothGatt is null");
			notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
			return isSucceed;
		}

		CharacteristicSekor profileChar = getBluetoothSekorProfile()
				.getAppService().getCharacteristic(name);
		charac = profileChar.getRealGattCharacteristic();

		if (charac != null) {
			// The value is stored on the characteristic before the write is queued; the result
			// only says whether the write was started, and the outcome comes later through
			// onCharacteristicWrite.
			charac.setValue(byteArrayValue);
			isSucceed = mBluetoothGatt.writeCharacteristic(charac);
		} else {
			AppLogger.log(android.util.Log.WARN, TAG, "writeDataOnCharacteristic() Characteristic characName does not exists on this device");
		}
		return isSucceed;
	}

	/**
	 * Disconnects a connection or cancel a pending connection
	 */
	synchronized void disconnect() {
		AppLogger.log(android.util.Log.VERBOSE, TAG, "disconnect()");
		if (mBluetoothGatt == null) {
			AppLogger.log(android.util.Log.ERROR, TAG, "disconnect() BluetoothGatt not initialized");
			return ;
		}

		// The handle is closed and cleared right away, so a STATE_DISCONNECTED callback for it may
		// never arrive; the delayed task below therefore completes the move to DISCONNECTED.
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		// The non-short-circuit | gives the same result as || for these two boolean comparisons.
		// Moving to DISCONNECTING only from an active state keeps a DISCONNECTED or BLUETOOTH_OFF
		// state from being overwritten.
		if (getBluetoothStateConnection() == BluetoothStateConnection.CONNECTING
				| getBluetoothStateConnection() == BluetoothStateConnection.CONNECTED) {
			notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTING);
		}

		// Switch to DISCONNECTED if still disconnecting after DISCONNECT_PROGRESS_TIMEOUT milliseconds.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isBLEServiceStoped
						&& getBluetoothStateConnection() == BluetoothStateConnection.DISCONNECTING) {
					notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
				}
			}
		}, DISCONNECT_PROGRESS_TIMEOUT);
	}

	/**
	 * Starts the registration for all available notifications on the device.
	 * @return {@code true} the registration if it is complete, {@code false} otherwise.
	 */
	private boolean registerToCharacteristics() {
		AppLogger.log(android.util.Log.VERBOSE, TAG, "registerToCharacteristics()");
		if (mBluetoothGatt == null || mBluetoothSekorProfile == null) {
			AppLogger.log(android.util.Log.ERROR, TAG, "registerToCharacteristics() BluetoothGatt is null");
			AppLogger.log(new Exception("registerToCharacteristics() BluetoothGatt is null ? "
					+ (mBluetoothGatt == null)));
			notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
			return false;
		}

		CharacteristicSekor characteristicSekor = mBluetoothSekorProfile.getNextCharacteristicToRegisterOn();
		// A characteristic known to the profile but absent on the device ends the whole
		// registration, so any characteristics queued after it are never registered.
		if (characteristicSekor == null
				|| characteristicSekor.getRealGattCharacteristic() == null) {
			AppLogger.log(android.util.Log.INFO, TAG, "registerToCharacteristics() Registration completed");
			return true;
		}

		// Both branches enable the characteristic through its descriptor; the value written follows
		// the characteristic's properties.
		if (characteristicSekor.getRights().contains(CharacteristicSekor.Right.NOTIFY)) {
			AppLogger.log(android.util.Log.DEBUG, TAG, "registerToCharacteristics() On notify for " + characteristicSekor.getName());
			mBluetoothGatt.setCharacteristicNotification(characteristicSekor.getRealGattCharacteristic(), true);

			if (!enableNotificationOnCharacteristic(
					characteristicSekor.getRealGattCharacteristic().getDescriptor(
							mBluetoothSekorProfile.getDescriptorUUID()), true)) {
				// No onDescriptorWrite follows, so go on with the next characteristic.
				return registerToCharacteristics();
			}
		} else {
			AppLogger.log(android.util.Log.DEBUG, TAG, "registerToCharacteristics() On indicate for " + characteristicSekor.getName());
			mBluetoothGatt.setCharacteristicNotification(characteristicSekor.getRealGattCharacteristic(), true);
			if (!enableNotificationOnCharacteristic(
					characteristicSekor.getRealGattCharacteristic().getDescriptor(
							mBluetoothSekorProfile.getDescriptorUUID()), true)) {
				return registerToCharacteristics();
			}
		}
		// Returning false means a descriptor write may be in flight and completion will be
		// reported through onDescriptorWrite, not that registration failed.
		return false;
	}

	/**
	 * Enables or disables notification on the descriptor sent as an argument.
	 * @param descriptor {@link BluetoothGattDescriptor} notification descriptor
	 * @param enable {@code true} allows notifications {@code false} disables them
	 * @return {@code true} the operation succeeded {@code false} otherwise
	 */
	private boolean enableNotificationOnCharacteristic(BluetoothGattDescriptor descriptor, boolean enable) {
		AppLogger.log(android.util.Log.VERBOSE, TAG, "enableNotificationOnCharacteristic() enable ? " + enable);
		boolean isSucceed = false;
		if (mBluetoothGatt == null) {
			AppLogger.log(android.util.Log.ERROR, TAG, "enableNotificationOnCharacteristic() BluetoothGatt is null");
			notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
		} else if (descriptor != null) {
			// A characteristic that only indicates gets the indication value.
			boolean indicateOnly = (descriptor.getCharacteristic().getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
					| BluetoothGattCharacteristic.PROPERTY_INDICATE)) == BluetoothGattCharacteristic.PROPERTY_INDICATE;
			descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
					: indicateOnly ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

			isSucceed = mBluetoothGatt.writeDescriptor(descriptor);
		} else {
			AppLogger.log(android.util.Log.WARN, TAG, "enableNotificationOnCharacteristic() Descriptor is null");
		}

		return isSucceed;
	}

	/**
	 * Sets the new state of Bluetooth communication.
	 * @param value the new {@link BluetoothStateConnection} of the Bluetooth communication
	 */
	private void setBluetoothStateConnection(BluetoothStateConnection value) {
		this.mBluetoothStateConnection = value;
	}

	/**
	 * Set when the Bluetooth Low Energy service is stopped.
	 */
	protected boolean isBLEServiceStoped = false;

	/**
	 * Listens for Bluetooth adapter state changes.
	 */
	private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Listening for Bluetooth adapter events
			if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// MIN_VALUE as the default matches no case, so an intent without a state is
				// ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				switch(state) {
				case BluetoothAdapter.STATE_OFF:
					AppLogger.log(android.util.Log.INFO, TAG, "mBluetoothStateReceiver => Bluetooth is OFF");
					notifyAndChangeConnectionState(BluetoothStateConnection.BLUETOOTH_OFF);
					break;
				case BluetoothAdapter.STATE_ON:
					AppLogger.log(android.util.Log.INFO, TAG, "mBluetoothStateReceiver => Bluetooth is ON");
					notifyAndChangeConnectionState(BluetoothStateConnection.BLUETOOTH_ON);
					break;
				}
			}
		}
	};

	/**
	 * Workaround for the GATT status 133 on connection: refreshes the device cache through reflection.
	 * @param gatt the {@link BluetoothGatt} whose cache is refreshed
	 * @return {@code true} operation succeeded {@code false} if an error occurred
	 */
	public boolean refresh(BluetoothGatt gatt) {
	    try {
	        BluetoothGatt localBluetoothGatt = gatt;
	        // The refresh method is looked up at run time; any failure is logged and reported as
	        // false.
	        Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
	        if (localMethod != null) {
	        	return ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
	        }
	    } catch (Exception localException) {
	    	Log.e(TAG, "An exception occurred while performing: refresh",
	                localException.getCause());
	    }
	    return false;
    }


	/**
	 * Object that manages the scan / connection of the device.
	 */
	private final ScanningImpl.DeviceScanListener deviceScanListener = new ScanningImpl.DeviceScanListener() {

		@Override
		public void onScanning() {
			getInstance().onScanning();
		}

		@Override
		public void onDeviceFound(BluetoothDevice device) {
			//Check if the service is stopped
			if (isBLEServiceStoped == false
					&& mBluetoothStateConnection != BluetoothStateConnection.CONNECTING
					&& mBluetoothStateConnection != BluetoothStateConnection.CONNECTED) {
				connect(device.getAddress());
			}
		}

		@Override
		public void onScanPaused() {
			getInstance().onScanPaused();
		}

	};

	/**
	 * Get the GATT callback.
	 * @return The {@link BluetoothGattCallback} callback.
	 */
	private BluetoothGattCallback getBluetoothGattCallback() {
		if (mGattCallback == null) {
			mGattCallback = new BluetoothGattCallback() {

				/** {@inheritDoc} */
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					//Check if the service is stopped
					if (isBLEServiceStoped == true) {
						disconnect();
						stopSelf();
						return ;
					}

					if (newState == BluetoothProfile.STATE_CONNECTED) {
						// Status 133 (GATT error): refresh the device cache and retry the connection.
						if (status == 133) {
							refresh(gatt);
							gatt.close();
							mBluetoothGatt = gatt.getDevice().connectGatt(getApplicationContext(), false, mGattCallback);
						} else {
							AppLogger.log(android.util.Log.INFO, TAG, "onConnectionStateChange() Connected");
							mBluetoothGatt.discoverServices();
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						AppLogger.log(android.util.Log.INFO, TAG, "onConnectionStateChange() Disconnected");
						notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
					} else {
						// States other than connected or disconnected close the handle without
						// clearing mBluetoothGatt, so later calls still see a non-null but closed
						// handle.
						if (mBluetoothGatt != null) {
							mBluetoothGatt.close();
						}
						notifyAndChangeConnectionState(BluetoothStateConnection.DISCONNECTED);
						AppLogger.log(android.util.Log.INFO, TAG, "onConnectionStateChange() Unknown state");
					}
				}

				/** {@inheritDoc} */
				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
					//Check if the service is stopped
					if (isBLEServiceStoped == true) {
						disconnect();
						stopSelf();
						return ;
					}

					AppLogger.log(android.util.Log.INFO, TAG, "onServicesDiscovered() status " + status);
					// Status 129: internal error while discovering, retry the discovery
					if (status == 129) {
						AppLogger.log(android.util.Log.WARN, TAG, "onServicesDiscovered() Error during discovering services");
						mBluetoothGatt.discoverServices();
					} else {
						// The profile is rebuilt from the discovered services before registration
						// starts; registerToCharacteristics relies on the real GATT
						// characteristics filled in here.
						mBluetoothSekorProfile.fillBluetoothSekorProfile(mBluetoothGatt.getServices());
						if (registerToCharacteristics()) {
							AppLogger.log(android.util.Log.INFO, TAG, "onDescriptorWrite() Register process finished");
							notifyAndChangeConnectionState(BluetoothStateConnection.CONNECTED);
						} else {
							AppLogger.log(android.util.Log.VERBOSE, TAG, "onDescriptorWrite() Register process in progress");
						}
					}
				}

				/** {@inheritDoc} */
				@Override
				public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
					//Check if the service is stopped
					if (isBLEServiceStoped == true) {
						disconnect();
						stopSelf();
						return ;
					}

					AppLogger.log(android.util.Log.INFO, TAG, "onCharacteristicRead() status " + status + ", new data: " + HexStringConverter.byteArrayToHexString(characteristic.getValue()));
					if (status == BluetoothGatt.GATT_SUCCESS) {
						onReadSuccess(mBluetoothSekorProfile.getCharacNameFromCharacteristic(characteristic),
								characteristic.getValue());
					} else {
						onReadFailed(mBluetoothSekorProfile.getCharacNameFromCharacteristic(characteristic));
					}
				}

				/** {@inheritDoc} */
				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
					//Check if the service is stopped
					if (isBLEServiceStoped == true) {
						disconnect();
						stopSelf();
						return ;
					}

					AppLogger.log(android.util.Log.INFO, TAG, "onCharacteristicWrite() status " + status);
					if (status == BluetoothGatt.GATT_SUCCESS) {
						onWriteSuccess(mBluetoothSekorProfile.getCharacNameFromCharacteristic(characteristic));
					} else {
						onWriteFailed(mBluetoothSekorProfile.getCharacNameFromCharacteristic(characteristic));
					}
				}

				/** {@inheritDoc} */
				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
					//Check if the service is stopped
					if (isBLEServiceStoped == true) {
						disconnect();
						stopSelf();
						return ;
					}

					AppLogger.log(android.util.Log.INFO, TAG, "onCharacteristicChanged() Value:" + HexStringConverter.byteArrayToHexString(characteristic.getValue()));
					onDataChanged(mBluetoothSekorProfile.getCharacNameFromCharacteristic(characteristic),
							characteristic.getValue());
				}

				/** {@inheritDoc} */
				@Override
				public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
					//Check if the service is stopped
					if (isBLEServiceStoped == true) {
						disconnect();
						stopSelf();
						return ;
					}

					// Registration is chained one descriptor at a time: each completed descriptor
					// write triggers the next, because only one GATT operation may be outstanding
					// at once. The state becomes CONNECTED only once registerToCharacteristics
					// reports that nothing is left to register.
					if (registerToCharacteristics()) {
						AppLogger.log(android.util.Log.INFO, TAG, "onDescriptorWrite() Register process finished");
						notifyAndChangeConnectionState(BluetoothStateConnection.CONNECTED);
					} else {
						AppLogger.log(android.util.Log.VERBOSE, TAG, "onDescriptorWrite() Register process in progress");
					}
				}
			};
		}
		return mGattCallback;
	}

	/**
	 * Called on successful read of the characteristic of the device.
	 * @param characName characName of the characteristic read.
	 * @param value value read from the characteristic.
	 */
	protected abstract void onReadSuccess(BluetoothSekorProfile.CharacName characName, byte[] value);

	/**
	 * Called on successful write of the characteristic of the device.
	 * @param characName characName of the characteristic written.
	 */
	protected abstract void onWriteSuccess(BluetoothSekorProfile.CharacName characName);

	/**
	 * Called on read failure of the characteristic of the device.
	 * @param characName characName of the characteristic
	 */
	protected abstract void onReadFailed(BluetoothSekorProfile.CharacName characName);

	/**
	 * Called on write failure of the characteristic of the device.
	 * @param characName characName of the characteristic
	 */
	protected abstract void onWriteFailed(BluetoothSekorProfile.CharacName characName);

	/**
	 * Called when the value of a characteristic has changed (the one that has registered for changes)
	 * @param characName characName of the characteristic changed
	 * @param value new value of the characteristic
	 */
	protected abstract void onDataChanged(BluetoothSekorProfile.CharacName characName, byte[] value);

	/**
	 * Called on the user's interface when the service is scanning.
	 */
	protected abstract void onScanning();

	/**
	 * Called on the user's interface when the scanning process is paused.
	 */
	protected abstract void onScanPaused();

	/**
	 * Called when the Bluetooth connection state has changed.
	 * @param newState the new {@link BluetoothStateConnection} of the state.
	 */
	protected abstract void onBluetoothStateChanged(BluetoothStateConnection newState);
}
