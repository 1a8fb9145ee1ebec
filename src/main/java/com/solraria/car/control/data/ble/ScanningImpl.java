/*
 * Runs a repeating Bluetooth LE scan for a device whose advertised name matches a requested name,
 * ignoring case. scanLeDevice starts a scan and arms a timer on a main-thread handler. When the
 * timer fires with no match, stopLeScan ends the scan and startNextScanPeriod calls scanLeDevice
 * again after the interval. Each scan result is checked on an AsyncTask, and a match stops
 * scanning, leaves the paused flag set so no restart follows, and hands the device to the
 * listener. The scanning and scanningPaused flags, shared by these callbacks, decide whether a
 * pending timer or restart still acts.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import unnamed.AppLogger;

public class ScanningImpl {

	private final String TAG = "ScanningImpl";
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Bound to the main looper, so the scan timer and the restart routine both run on the main
	 * thread, and clearing its queue cancels whichever of them is pending.
	 */
	private final Handler mHandler;
	/**
	 * Built once by getLeScanCallback and reused, so stopLeScan passes the same object that
	 * startLeScan registered.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private BluetoothCrashManager mBluetoothCrashManager;

	private int scanPeriod = 0;
	private int scanInterval = 0;
	private boolean scanning = false;
	/**
	 * Set whenever a scan is stopped; the timer and the restart routine read it to decide whether
	 * the scan cycle goes on.
	 */
	private boolean scanningPaused = false;
	private String mBluetoothName;
	private DeviceScanListener mDeviceScanListener;

	public static interface DeviceScanListener {
		void onDeviceFound(BluetoothDevice device);
		void onScanning();
		void onScanPaused();
	}

	/**
	 * scanInterval is the pause between scan periods and scanPeriod the length of each scan, both
	 * in milliseconds as given to Handler.postDelayed.
	 */
	public ScanningImpl(final Context context, int scanInterval, int scanPeriod, BluetoothCrashManager bcm) {
		AppLogger.log(Log.VERBOSE, TAG, "ScanningImpl()" + " " + "Implement Scanning process with values: " + " scanInterval: " + scanInterval + ", scanPeriod: " + scanPeriod);
		mHandler = new Handler(Looper.getMainLooper());


		if (mBluetoothAdapter == null) {
			// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
			// BluetoothAdapter through BluetoothManager.
			final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}

		// Notified of scan failures and successes
		this.mBluetoothCrashManager = bcm;

		this.scanPeriod = scanPeriod;
		this.scanInterval = scanInterval;
	}


	/**
	 * Device scan callback.
	 */
	private BluetoothAdapter.LeScanCallback getLeScanCallback() {
		// Lazy creation keeps a single callback instance, which the adapter needs to match a stop
		// request to the earlier start.
		if (mLeScanCallback == null) {
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
					// Each result gets a new AsyncTask because one AsyncTask instance can be
					// executed only once.
					ScanProcessor sp = new ScanProcessor();
					sp.execute(new ScanData(device, rssi, scanRecord));
				}
			};
		}

		return mLeScanCallback;
	}


	public void scanLeDevice(String deviceName, DeviceScanListener listener) {
		// A call while a scan runs is ignored, so the first device name and listener stay in use.
		if (!scanning) {
			mBluetoothName = deviceName;
			mDeviceScanListener = listener;

			if(!mBluetoothAdapter.isEnabled() ) {
				AppLogger.log(Log.WARN, TAG, "scanLeDevice()" + " " + "Bluetooth is not activated");

			} else {
				scanningPaused = false;


				// Stops scanning after a pre-defined scan period.
				startScannerTimer();
				// This is set before startLeScan, so a failed start still counts as running; the
				// timer later stops it and schedules the next attempt.
				scanning = true;
				if(!mBluetoothAdapter.startLeScan(getLeScanCallback())) {
					AppLogger.log(Log.ERROR, TAG, "scanLeDevice()" + " " + "Failed");
					mBluetoothCrashManager.onScanFailed();
				} else {
					AppLogger.log(Log.INFO, TAG, "scanLeDevice()" + " " + "started");
					mBluetoothCrashManager.onScanSucceed();
					if (mDeviceScanListener != null) {
						mDeviceScanListener.onScanning();
					}
				}
			}
		} else {
			AppLogger.log(Log.WARN, TAG, "scanLeDevice()" + " " + "Scan already started");
		}
	}


	public void stopLeScan() {
		AppLogger.log(Log.VERBOSE, TAG, "stopLeScan()" + " " + "Stop scan");
		// Clearing scanning and setting scanningPaused makes a pending restart routine skip its
		// scan; the timer path clears scanningPaused again right after this call.
		scanning = false;
		scanningPaused = true;
		if (mDeviceScanListener != null) {
			mDeviceScanListener.onScanPaused();
		}
		mBluetoothAdapter.stopLeScan(getLeScanCallback());
	}


	private void startScannerTimer() {
		AppLogger.log(Log.VERBOSE, TAG, "startScannerTimer()" + " " + "Start Timer of " + scanPeriod + "ms");
		// A timer or restart left from an earlier scan would end this one early.
		mHandler.removeCallbacksAndMessages(null);

		// Example: with scanPeriod 10000 and scanInterval 5000, a scan without a match runs 10 s,
		// stops, and the next scan starts 5 s later.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Still false here means no match has stopped the scan since the timer was armed.
				if(!scanningPaused) {
					AppLogger.log(Log.VERBOSE, TAG, "startScannerTimer()" + " " + "End of timer, stop scanning and start next scan");

					// Stop scanning
					stopLeScan();
					// If scanning not paused, our timer end so we launch a new scan period after interval define
					scanningPaused = false;
					startNextScanPeriod();

				} else {
					// Scan has been paused because response was found
					AppLogger.log(Log.VERBOSE, TAG, "startScannerTimer()" + " " + "End of timer and scanning has already been paused down");
				}
			}
		}, scanPeriod);

	}


	private void startNextScanPeriod() {
		AppLogger.log(Log.VERBOSE, TAG, "startNextScanPeriod()" + " " + "Prepare routine, start in " + scanInterval + " ms");
		// The current thread's looper is looked up, but the routine is always posted on the main handler
		Looper threadLooper = (Looper.myLooper() == null) ?
				Looper.getMainLooper() :
				Looper.myLooper();


		// The restart goes through scanLeDevice, which arms a new timer, so the cycle continues
		// until a match or an outside stopLeScan.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppLogger.log(Log.DEBUG, TAG, "startNextScanPeriod()" + " " + "Routine launch");
				// Only scan again if no scan is running and scanning has not been paused
				if(!scanning && !scanningPaused) {
					scanLeDevice(mBluetoothName, mDeviceScanListener);
				} else {
					AppLogger.log(Log.WARN, TAG, "startNextScanPeriod()" + " " + "Scan not started because scanning ? " + scanning + ", scan paused ? " + scanningPaused);
				}
			}
		}, scanInterval);

	}


	class ScanData {
		public BluetoothDevice device;
		public int rssi;
		public byte[] scanRecord;

		public ScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
			this.device = device;
			this.rssi = rssi;
			this.scanRecord = scanRecord;
		}
	}


	/**
	 * Matching runs in doInBackground, and onPostExecute runs on the main thread, where the scan
	 * is stopped and the listener is called.
	 */
	class ScanProcessor extends AsyncTask<ScanData, Void, ScanData> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ScanData doInBackground(ScanData... results) {
			ScanData meResult = results[0];
			boolean errorInFound = false;

			if (meResult == null) {
				AppLogger.log(Log.WARN, TAG, "ScanProcessor#doInBackground()"+" "+"ScanData is null");
				errorInFound = true;
			}

			if (meResult.device == null) {
				AppLogger.log(Log.WARN, TAG, "ScanProcessor#doInBackground()"+" "+"Device object from ScanData is null");
				errorInFound = true;
			}

			if (meResult.device.getName() == null) {
				AppLogger.log(Log.WARN, TAG, "ScanProcessor#doInBackground()"+" "+"Device name from ScanData is null");
				errorInFound = true;
			}

			if (mBluetoothName == null) {
				AppLogger.log(Log.WARN, TAG, "ScanProcessor#doInBackground()"+" "+"Device name from scan method is null");
				errorInFound = true;
			}

			// A missing device, device name or target name drops the result, and nothing is
			// reported for it.
			if (errorInFound) {
				meResult = null;
			} else {
				// Names are compared ignoring case, so an advertised "CAR" matches a requested
				// "Car".
				if (!meResult.device.getName().equalsIgnoreCase(mBluetoothName)) {
					AppLogger.log(Log.DEBUG, TAG, "ScanProcessor#doInBackground()"+" "+"wrong device");
					meResult = null;
				} else {
					AppLogger.log(Log.INFO, TAG, "ScanProcessor#doInBackground()"+" "+"device found");
				}
			}

			return meResult;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(ScanData result) {
			if (result != null) {
				// Matching device found
				stopLeScan();
				AppLogger.log(Log.DEBUG, TAG, "ScanProcessor#onPostExecute()" + " " + "give result back to service");

				// stopLeScan has already set this flag; the pending timer then sees it and does
				// not schedule another scan.
				scanningPaused = true;
				if (mDeviceScanListener != null) {
					mDeviceScanListener.onDeviceFound(result.device);
				}


			}
		}
	}

}
