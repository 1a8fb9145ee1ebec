/*
 * Runs a foreground service that listens to the accelerometer for two purposes. When the booking
 * in progress has an ADML locking system, sharp changes in acceleration magnitude store a
 * timestamp under "lastShakenTime" in the default shared preferences. When
 * "pref_enable_shake_to_open" is on, a fast series of large jumps in the summed axes counts as a
 * shake. A shake starts BLEService with UNLOCK if the stored door state is locked, and with LOCK
 * otherwise. onCreate loads the thresholds and the ADML flag once, onStartCommand goes foreground,
 * registers the listener and takes a wake lock, and onDestroy undoes all of this.
 */
package com.solraria.car.control.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solraria.car.control.R;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.ble.BluetoothActionEnum;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.tools.StateTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AppLogger;

/**
 * Foreground service detecting smartphone shakes to lock or unlock the vehicle doors
 */
public class ShakerService extends Service implements SensorEventListener {

    //Log
    public static final String TAG = "ShakerService";

    //General
    private static final int NOTIFICATION_ID = 3553;

    // Screen off receiver delay
    public static final int SCREEN_OFF_RECEIVER_DELAY = 500;

    /**
     * Used only in onCreate, so later preference changes take effect only when the service is
     * created again.
     */
    SharedPreferences prefs;

    /**
     * Receiver for screen off
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Registered without a handler, so onReceive runs on the main thread. The Handler created
        // there therefore runs the re-registration on the main thread, SCREEN_OFF_RECEIVER_DELAY
        // ms later.
        @Override
        public void onReceive(Context context, Intent intent) {

            // check action
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                // re-register the sensor listener after a delay once the screen is off
                Runnable runnable = new Runnable() {
                    public void run() {
                        AppLogger.log(Log.INFO, TAG, "Runnable executing.");
                        unregisterListener();
                        registerListener();
                    }
                };

                Handler handler = new Handler();
                handler.postDelayed(runnable, SCREEN_OFF_RECEIVER_DELAY);
            }
        }
    };


    /**
     * These defaults are replaced in onCreate by preference values, which fall back to integer
     * resources.
     */
    private int mMinForce = 10;
    private int mMinDirectionChange = 3;
    private int mMaxPauseBetweenDirectionChange = 200;
    private int mMaxTotalDurationOfShake = 400;
    private long mFirstDirectionChangeTime = 0;
    private long mLastDirectionChangeTime;
    /**
     * Initialised when the service object is built, so no shake can fire within
     * mMinPauseBetweenActions ms of creation.
     */
    private long mLastShakeEventTime = System.currentTimeMillis();
    private long mMinPauseBetweenActions = 1500;
    private int mDirectionChangeCount = 0;
    private float lastX = 0, lastY = 0, lastZ = 0;

    /**
     * Smoothed change in magnitude, updated as mAccel = 0.9 * mAccel + (new magnitude - previous
     * magnitude). For example, starting from 0 with the magnitude going from 9.8 to 14, mAccel
     * becomes 4.2, which is above the threshold of 3 and saves a timestamp.
     */
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity

    /**
     * Both flags are read once in onCreate. The ADML flag stays false if the booking lookup
     * throws.
     */
    private boolean isShakeToOpenActivated = false;
    private boolean isVehicleADMLEquiped = false;

    private SensorManager mSensorManager = null;
    private Sensor mSigMotion;

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Formats the saved movement time as month-day-year with a 24-hour clock.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");


    /**
     * Always registers for the default accelerometer at SENSOR_DELAY_UI rate.
     */
    private void registerListener() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Removes this listener from every sensor it is registered for.
     */
    private void unregisterListener() {
        mSensorManager.unregisterListener(this);
    }

    protected SensorManager getSensorManager() {
        return mSensorManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        AppLogger.log(Log.INFO, TAG, "onAccuracyChanged()");
    }

    /**
     * The ADML timestamp step runs before the shake-to-open and cooldown checks, so it keeps
     * recording while shake-to-open is off or cooling down.
     */
    public void onSensorChanged(SensorEvent event) {

        Sensor source = event.sensor;
        float x = 0;
        float y = 0;
        float z = 0;
        float totalDirectionChange = 0;


        if (source.getType() == Sensor.TYPE_ACCELEROMETER) {

            //save the date when the system detects a smartphone movement, if the ADML head unit is equipped
            if (isVehicleADMLEquiped) {

                //condition for saving shake time
                float previousAccelReading = mAccelCurrent;
                // Magnitude of the acceleration vector including gravity: about 9.8 for a phone
                // lying still.
                mAccelCurrent = (float) Math.sqrt((double) (event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]));
                float f = mAccel * 0.9f;
                mAccel = f + (mAccelCurrent - previousAccelReading);
                if (mAccel > 3) {

                    //save date
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    String lastShakenTime = sdf.format(Calendar.getInstance(Locale.getDefault()).getTime());
                    editor.putString("lastShakenTime", lastShakenTime);
                    editor.apply();

                    AppLogger.log(Log.INFO, TAG, "onSensorChanged() Just received a smartphone movement, save date: " + lastShakenTime);

                }
            }


            // All shake timing below uses this one wall-clock reading in milliseconds.
            long now = System.currentTimeMillis();

            if (!isShakeToOpenActivated) {
                return;
            }

            // Cooldown: after a shake fires at time t, events are ignored until t +
            // mMinPauseBetweenActions.
            if ((mLastShakeEventTime + mMinPauseBetweenActions) > now) {
                return;
            }


            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            // Compares the sum of the three axes with the sum at the last accepted change, which
            // is 0 after a reset. For example, a reading of (0, 9.8, 0) right after a reset gives
            // 9.8, which is not enough to count against a threshold of 10.
            totalDirectionChange = Math.abs(x + y + z - lastX - lastY - lastZ);

            if (totalDirectionChange > mMinForce) {

                // The first qualifying jump opens the window. Its gap is 0, so it is counted
                // straight away.
                if (mFirstDirectionChangeTime == 0) {
                    mFirstDirectionChangeTime = now;
                    mLastDirectionChangeTime = now;
                }


                long lastChangeWasAgo = now - mLastDirectionChangeTime;
                // A gap at or above the pause limit abandons the sequence. The jump that caused
                // this is not counted, and the next jump is compared against zero.
                if (lastChangeWasAgo < mMaxPauseBetweenDirectionChange) {

                    mLastDirectionChangeTime = now;
                    mDirectionChangeCount++;

                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    // With 3 changes and a pause limit of 200 ms, jumps at 0, 150 and 300 ms fire
                    // if 300 is below the total limit. If the total limit is already exceeded,
                    // nothing resets here, so only a long gap starts a new attempt.
                    if (mDirectionChangeCount >= mMinDirectionChange) {

                        long totalDuration = now - mFirstDirectionChangeTime;
                        if (totalDuration < mMaxTotalDurationOfShake) {
                            sendChangeDoorsStateToBLEService(this.getApplicationContext());

                            // Clean up
                            mLastShakeEventTime = now;
                            resetShakeParameters();
                        }
                    }
                } else {
                    resetShakeParameters();
                }
            }
        }
    }

    /**
     * Clears the sequence and the reference axis values, so the next comparison is against a zero
     * sum.
     */
    private void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    /**
     * Just send order to change doors state to the BLEService
     */
    private void sendChangeDoorsStateToBLEService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BLEService.class);

            // Toggles the doors: a stored locked state sends UNLOCK, and any other state sends
            // LOCK. The enum's string form travels in the "BLE_INTENT_ACTION" extra.
            if (SekorManager.getInstance().getVehicleDoorsState(context) == SekorManager.VEHICLE_DOORS_STATE_LOCKED) {

                intent.putExtra("BLE_INTENT_ACTION", BluetoothActionEnum.UNLOCK.toString());
            } else {
                intent.putExtra("BLE_INTENT_ACTION", BluetoothActionEnum.LOCK.toString());
            }

            // Each detected shake starts BLEService once more with a new intent.
            context.startService(intent);

            AppLogger.log(Log.VERBOSE, TAG, "broadcastEvent() Start");
        }
    }

    /**
     * Threshold preferences override the resource defaults only when present.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AppLogger.log(Log.VERBOSE, TAG, "onCreate() Start");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // partial wake lock to keep the CPU running
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Created here but only acquired in onStartCommand; not reference counted, so the one
        // release in onDestroy frees it however often the service was started.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.setReferenceCounted(false);

        // register intent receiver on screen off
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy. It is registered only here, so the pair stays balanced.
        registerReceiver(mReceiver, filter);

        ///////////// CUSTOM SHAKE PARAMETERS FROM PREFERENCES, DEFAULTS FROM RESOURCES

        // Minimum acceleration needed to count as a shake
        mMinForce = prefs.getInt("pref_shake_min_force", getResources().getInteger(R.integer.default_shake_min_force));

        // Minimum number of shakes needed to trigger the listener
        mMinDirectionChange = prefs.getInt("pref_shake_min_direction_change", getResources().getInteger(R.integer.default_shake_min_direction_change));

        // Maximum time between two direction changes in ms
        mMaxPauseBetweenDirectionChange = prefs.getInt("pref_shake_max_pause_between_change", getResources().getInteger(R.integer.default_shake_max_pause_between_change));

        // Maximum time x direction changes can take in ms
        mMaxTotalDurationOfShake = prefs.getInt("pref_shake_max_shake_duration", getResources().getInteger(R.integer.default_shake_max_shake_duration));

        // Minimum time before the next shake gesture can be detected after one has just been detected
        mMinPauseBetweenActions = prefs.getInt("pref_shake_min_pause_between_actions", getResources().getInteger(R.integer.default_shake_min_pause_between_actions));

        //read from preferences is shake to open is activated
        isShakeToOpenActivated = prefs.getBoolean("pref_enable_shake_to_open", false);

        //read from database if vehicle connected is ADML
        try {
            // Looks up the booking whose state is in progress and compares its vehicle's locking
            // system with VEHICLE_EXTRA_LOCKING_ADML. Either exception leaves the flag at false.
            isVehicleADMLEquiped = SekorManager.getInstance().getDB().getBookingAndVehicle(getApplicationContext(), null, "bookings_state = ?", new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS)}).getVehicleObject().getLockingSystem().intValue() == CarControlContract.VEHICLE_EXTRA_LOCKING_ADML;
        } catch (SekorException e) {
            e.printStackTrace();
        } catch (BookingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reverses onCreate and onStartCommand: receiver, sensor listener, wake lock and foreground
     * notification.
     */
    @Override
    public void onDestroy() {
        AppLogger.log(Log.VERBOSE, TAG, "onDestroy() Start");

        unregisterReceiver(mReceiver);
        unregisterListener();
        // The lock is not reference counted, so this single release frees it however many times
        // onStartCommand acquired it.
        mWakeLock.release();
        stopForeground(true);

        // Clears the running flag set in onStartCommand.
        StateTool.setShakerServiceState(this, false);

    }


    /**
     * Runs on every start request. Each run reposts the same notification ID, registers the
     * listener and acquires the wake lock again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        StateTool.setShakerServiceState(this, true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the notification opens the app's launcher activity.
        PendingIntent intentBack = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        //build notification
        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        b.setContentTitle(getString(R.string.shake_detection_title))
                .setContentText(getString(R.string.shake_detection_text))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.conti_logo)
                .setContentIntent(intentBack);

        // Reusing NOTIFICATION_ID means repeated starts replace the notification rather than
        // adding new ones.
        startForeground(NOTIFICATION_ID, b.build());

        registerListener();


        mWakeLock.acquire();
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // passed on such a restart may be null, and this method does not read it.
        return Service.START_STICKY;
    }
}
