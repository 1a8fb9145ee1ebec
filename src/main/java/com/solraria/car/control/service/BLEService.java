/*
 * Runs a foreground Android service that finds, connects to and talks with the Bluetooth LE unit
 * of the vehicle in the booking that is in progress. Requests come in as start intents through
 * onStartCommand, including the intents from the notification's own buttons, and are turned into
 * scans, disconnects or vehicle actions handed to BluetoothComHelper. Link events from the base
 * class are wrapped in CallBackObject and handled one at a time by CallBackTask, which updates the
 * shared booking and vehicle state and broadcasts results to the app through
 * SekorManager.ACTION_RECEIVER. Vehicle data is read as a chain: SYNTHESIS_1, then SYNTHESIS_2
 * when needed, then GPS, ending in a stored and sent synthesis. Everything else depends on
 * onCreate loading the booking and the VIN first.
 */
package com.solraria.car.control.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solraria.car.control.R;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.ble.BluetoothActionEnum;
import com.solraria.car.control.data.ble.BluetoothComHelper;
import org.altbeacon.bluetooth.BluetoothCrashResolver;
import com.solraria.car.control.data.ble.BluetoothSekorProfile;
import com.solraria.car.control.data.ble.BluetoothStateConnection;
import com.solraria.car.control.data.ble.RtcTime;
import com.solraria.car.control.data.consts.SekorBLEConsts;
import com.solraria.car.control.data.objects.EventByte;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.listener.LocationUpdater;
import com.solraria.car.control.tools.HexStringConverter;
import com.solraria.car.control.tools.LocationTool;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unnamed.AppLogger;

public class BLEService extends GenericBluetoothService {

    private static final String TAG = "BLEService";
    /**
     * One id is shared by startForeground and every showNotification call, so each status update
     * replaces the single ongoing notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 2846;

    /**
     * Extra key whose string value must be the exact name of a BluetoothActionEnum constant,
     * because onStartCommand parses it with valueOf. The notification buttons built below set it
     * to CONNECTION, DISCONNECTION, LOCK or UNLOCK.
     */
    public static final String INTENT_ACTION = "BLE_INTENT_ACTION";

    private LocationTool mLocationTool;
    private BluetoothSekorProfile mSeKoRServiceInfo;
    /**
     * Used only in the GPS read branch of CallBackTask to stamp the synthesis date. The Z pattern
     * writes a numeric zone offset.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private BluetoothComHelper mBluetoothComHelper;
    private NotificationManager mNotifyManager;
    /**
     * Holds the first part of a two-part synthesis from the SYNTHESIS_1 read until the SYNTHESIS_2
     * read arrives. It is null when no second part is pending, and then a SYNTHESIS_2 read is
     * ignored.
     */
    private byte[] synthesisTemp;
    /**
     * Replaced in onCreate by the in-progress booking and its vehicle. Every callback branch reads
     * and updates the vehicle state through this object.
     */
    private BookingObject mBookingObject = new BookingObject();
    /**
     * True when the vehicle's locking system is ADML. Together with isShakeToOpenActivated it
     * decides whether ShakerService starts on connect and stops on disconnect.
     */
    private boolean isVehicleEquipedADML = false;
    /**
     * Read from the default preferences in onCreate and then forced to false for vehicles without
     * doors.
     */
    private boolean isShakeToOpenActivated = false;
    /**
     * Read from the SekorManager preferences file. It gates whether RSSI_PROXIMITY keys are
     * forwarded as AUTH_START.
     */
    private boolean isStartAuthorized = false;
    /**
     * When true, the next completed synthesis read also overwrites the vehicle's stored motor and
     * doors states, then clears the flag. Connection requests and GET_VEHICLE_DATA set it again,
     * so one sync follows each of them.
     */
    private boolean synchronizeWithSynthesis = true;
    /**
     * Started in onCreate and stopped in onDestroy. Requests and processed actions are reported to
     * it through getBluetoothCrashResolver().
     */
    private BluetoothCrashResolver mBluetoothCrashResolver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound. Clients drive it only through start
        // intents carrying INTENT_ACTION.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBluetoothCrashResolver = new BluetoothCrashResolver(getApplicationContext());
        mBluetoothCrashResolver.start();
        mLocationTool = new LocationTool();
        mBluetoothComHelper = new BluetoothComHelper(getApplicationContext(), getBookingID());
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification onGoingNotification;

        // The foreground notification is posted before the booking is loaded. When the adapter is
        // missing or off, the start and stop scan buttons are offered; otherwise the notification
        // has no buttons yet.
        if( getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled() ) {
            onGoingNotification = buildNotification(this, getString(R.string.disconnected_from_car), false, false);
        }
        else {
            onGoingNotification = buildNotification(this, getString(R.string.bluetooth_off), false, true);
        }

        // startForeground and notify use the same id, so later showNotification calls update this
        // same foreground notification.
        startForeground(NOTIFICATION_ID, onGoingNotification);
        mNotifyManager.notify(NOTIFICATION_ID, onGoingNotification);

        mSeKoRServiceInfo = new BluetoothSekorProfile();

        // Shake to open comes from the default preferences, while the start authorization comes
        // from the private file named after SekorManager.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isShakeToOpenActivated = mPrefs.getBoolean("pref_enable_shake_to_open", false);

        SharedPreferences mPrefsBle = getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE);
        isStartAuthorized = mPrefsBle.getBoolean("authorizeBLEStartEngineOperation", false);

        try {
            // Loads the booking in the in-progress state together with its vehicle. The VIN
            // becomes the device name that every scan looks for, and the locking system sets
            // isVehicleGotDoors and isVehicleEquipedADML.
            mBookingObject = SekorManager.getInstance().getDB().getBookingAndVehicle(this, null, "bookings_state = ?", new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS)});
            mSeKoRServiceInfo.setDeviceName(mBookingObject.getVehicleObject().getVin());
            isVehicleGotDoors = mBookingObject.getVehicleObject().getLockingSystem() != CarControlContract.VEHICLE_EXTRA_LOCKING_NODOORS;
            isVehicleEquipedADML = (mBookingObject.getVehicleObject().getLockingSystem() == CarControlContract.VEHICLE_EXTRA_LOCKING_ADML);

            if(mBookingObject.getVehicleObject().getLockingSystem() == CarControlContract.VEHICLE_EXTRA_LOCKING_NODOORS)
                isShakeToOpenActivated = false;
        }
        catch (SekorException se) {
            // On either failure the service stops before it registers its receivers or marks
            // itself as running. onDestroy still runs, which is why its unregisterReceiver calls
            // are wrapped in a try.
            AppLogger.log(Log.ERROR, TAG, "onCreate() SekorException, service will stop: " + se.getLocalizedMessage());
            stopSelf();
            return;
        }
        catch (BookingException be) {
            AppLogger.log(Log.ERROR, TAG, "onCreate() BookingException, service will stop: " + be.getLocalizedMessage());
            stopSelf();
            return;
        }

        // bleServiceState is persisted as true only once the booking has loaded.
        setBLEServiceState(this, true);

        // Both broadcasts come from this app only, so other apps cannot reach the receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mPreferenceChangedReceiver, new IntentFilter("key_broadcastreceiver_ble"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(proxReceiver, new IntentFilter("com.solraria.car.control.api.prox.BROADCAST"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPreferenceChangedReceiver, new IntentFilter("key_broadcastreceiver_ble"));
            registerReceiver(proxReceiver, new IntentFilter("com.solraria.car.control.api.prox.BROADCAST"));
        }

        // Three outcomes. With the adapter on and a device name, a scan is scheduled after a
        // delay. With the adapter off, it is switched on, and CallBackTask's BLUETOOTH_ON branch
        // starts the scan once that state is reported. In any other case it only logs.
        if(getBluetoothAdapter() != null && mSeKoRServiceInfo != null && getBluetoothAdapter().isEnabled() && mSeKoRServiceInfo.getDeviceName() != null) {
            AppLogger.log(Log.INFO, TAG, "onCreate() Start post action to scan for vehicle "+mSeKoRServiceInfo.getDeviceName());
            // Posts to the main looper with a 2000 ms delay, so the scan starts two seconds after
            // creation.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because onDestroy sets mSeKoRServiceInfo to null, and the
                    // service may be destroyed during the two-second delay.
                    if( mSeKoRServiceInfo != null && mSeKoRServiceInfo.getDeviceName() != null ) {
                        showNotification(getApplicationContext(), getString(R.string.discovering_vehicle), false, true);
                        scanAndConnectToBleDevice(mSeKoRServiceInfo.getDeviceName());
                    }
                }
            }, 2000);
        }
        else if(getBluetoothAdapter() != null && mSeKoRServiceInfo.getDeviceName() != null && !getBluetoothAdapter().isEnabled()) {
            AppLogger.log(Log.INFO, TAG, "onCreate() Enable bluetooth because it was not");
            getBluetoothAdapter().enable();
        }
        else {
            AppLogger.log(Log.WARN, TAG, "onCreate() No scan scheduled because Bluetooth is ON? "+(getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled())+", device name: "+mSeKoRServiceInfo.getDeviceName());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLogger.log(Log.VERBOSE, TAG, "onStartCommand() Object reference: " + this);

        // Intents without the extra do nothing beyond returning START_STICKY. This includes the
        // null intent a sticky restart can deliver.
        if( intent != null && intent.hasExtra(INTENT_ACTION) ) {
            // A value that names no constant makes valueOf throw IllegalArgumentException.
            BluetoothActionEnum bae = BluetoothActionEnum.valueOf( intent.getStringExtra(INTENT_ACTION) );

            AppLogger.log(Log.INFO, TAG, "onStartCommand() Received new action " + bae+", Connection state ? "+getBluetoothStateConnection());

            // Any action that arrives while a connection is still being set up is dropped, not
            // queued.
            if( getBluetoothStateConnection() == BluetoothStateConnection.CONNECTED || getBluetoothStateConnection() == BluetoothStateConnection.CONNECTING ) {
                if( getBluetoothStateConnection() == BluetoothStateConnection.CONNECTING ) {
                    return Service.START_STICKY;
                }

                switch (bae) {
                    case CONNECTION:
                        AppLogger.log(Log.DEBUG, TAG, "onStartCommand() Already connected !");
                        break;

                    case UNNAMED_ACTION_1:
                    case UNNAMED_ACTION_2:
                    case UNNAMED_ACTION_3:
                    case UNNAMED_ACTION_4:
                    case UNNAMED_ACTION_5:
                    case UNNAMED_ACTION_6:
                    case AUTH_START:
                    case END_AUTH_START:
                    case PASE_AUTHENT:
                    case LOCK:
                    case UNLOCK:
                        AppLogger.log(Log.DEBUG, TAG, "onStartCommand() Request new vehicle action");
                        // Vehicle actions are passed to the helper. Its queue is advanced by the
                        // WRITTEN callback, with true, and by onWriteFailed, with false.
                        getBluetoothCrashResolver().onRequestAction(false);
                        mBluetoothComHelper.doVehicleAction(bae, getInstance());
                        break;

                    case WRITE_TIME: {
                        // Builds a SET_CHALLENGE RtcTime from the "time" extra and writes its
                        // response bytes to TIME_SET.
                        RtcTime mRtcTime = new RtcTime();
                        mRtcTime.setAction(RtcTime.Action.SET_CHALLENGE);
                        mRtcTime.setSecureTime(intent.getStringExtra("time"));
                        writeDataOnCharacteristic(BluetoothSekorProfile.CharacName.TIME_SET, mRtcTime.getSecureTimeResponse());
                        break;
                    }

                    case DISCONNECTION: {
                        AppLogger.log(Log.DEBUG, TAG, "onStartCommand() Disconnect from vehicle");
                        showNotification(getApplicationContext(), getString(R.string.disconnected_from_car), false, true);
                        disconnect();
                        break;
                    }

                    case GET_VEHICLE_DATA:
                        AppLogger.log(Log.DEBUG, TAG, "onStartCommand() Get Vehicle data");
                        // Set before the read so the synthesis it returns also overwrites the
                        // stored motor and doors states.
                        synchronizeWithSynthesis = true;
                        doGetDataVehicle();
                        break;

                    default:
                        AppLogger.log(Log.WARN, TAG, "onStartCommand() UnknownMethod action");
                        break;
                }
            }
            else {
                // When not connected and the adapter is off, the requested action is discarded
                // after enabling Bluetooth. Scanning then resumes from the BLUETOOTH_ON callback.
                if( getBluetoothAdapter() != null && !getBluetoothAdapter().isEnabled() ) {
                    AppLogger.log(Log.DEBUG, TAG, "onStartCommand() Not connected and bluetooth not activated -> activation");
                    getBluetoothAdapter().enable();
                }
                else {
                    switch (bae) {
                        case CONNECTION: {
                            AppLogger.log(Log.DEBUG, TAG, "onStartCommand() Not connected, start searching vehicle");
                            // A connect request while disconnected restarts scanning and re-arms
                            // the one-time state sync.
                            getBluetoothCrashResolver().onRequestAction(true);
                            synchronizeWithSynthesis = true;
                            showNotification(getApplicationContext(), getString(R.string.discovering_vehicle), false, true);
                            scanAndConnectToBleDevice(mSeKoRServiceInfo.getDeviceName());
                            break;
                        }

                        case DISCONNECTION: {
                            // A disconnect request while not connected pauses scanning; there is
                            // no link to close.
                            getBluetoothCrashResolver().onActionProcessed();
                            AppLogger.log(Log.DEBUG, TAG, "onStartCommand() Not connected, put scan is pause mode");
                            showNotification(getApplicationContext(), getString(R.string.discover_vehicle_paused), false, true);
                            stopLeScan();
                            break;
                        }

                        default:
                            AppLogger.log(Log.WARN, TAG, "onStartCommand() UnknownMethod action");
                            break;
                    }
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed. The restart can
        // then bring a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLogger.log(Log.VERBOSE, TAG, "onDestroy() Start");

        // Set first so any CallBackTask still queued disconnects and stops instead of handling its
        // callback against state that is being torn down.
        isBLEServiceStoped = true;

        // Scanning is stopped only when disconnected; an open or pending link is closed by
        // disconnect further down.
        if( getBluetoothStateConnection() == BluetoothStateConnection.DISCONNECTED ) {
            stopLeScan();
        }

        mBluetoothCrashResolver.stop();
        setBLEServiceState(this, false);

        // Only the ADML flag is checked here, whereas the DISCONNECTED callback also stops the
        // shaker when shake to open is on.
        if( isVehicleEquipedADML ) {
            stopShakerService(getApplicationContext());
        }

        mBookingObject.getVehicleObject().setConnectedToVehicle(getApplicationContext(), false);

        // Both unregisters share one try, so an IllegalArgumentException from the first skips the
        // second. This happens when onCreate stopped before registering.
        try {
            unregisterReceiver(mPreferenceChangedReceiver);
            unregisterReceiver(proxReceiver);
        }
        catch(IllegalArgumentException re) {
            AppLogger.log(Log.ERROR, TAG, "onDestroy() IllegalArgumentException: "+re.getLocalizedMessage());
        }

        try {
            // A NullPointerException from disconnect is swallowed so stopForeground and
            // super.onDestroy still run.
            disconnect();
        }
        catch(NullPointerException ne) {
            /* ignored */
        }

        // Passing true removes the ongoing notification as well as leaving the foreground state.
        stopForeground(true);

        // Nulling this also makes a scan still waiting in the delayed runnable from onCreate skip
        // itself.
        mSeKoRServiceInfo = null;
        AppLogger.log(Log.VERBOSE, TAG, "onDestroy() Service destroyed");
        super.onDestroy();
    }

    /**
     * Retries the SYNTHESIS_1 read request up to 10 more times, 20 ms apart, until
     * readDataOnCharacteristic reports success. That is at most 11 attempts and about 200 ms of
     * sleep on the calling thread, which may be the main thread from onStartCommand. The data
     * itself arrives later through onReadSuccess and the READ branch of CallBackTask.
     */
    void doGetDataVehicle() {
        AppLogger.log(Log.VERBOSE, TAG, "doGetDataVehicle() Get Synthesis 1");

        boolean isReadingCorrectly = readDataOnCharacteristic(BluetoothSekorProfile.CharacName.SYNTHESIS_1);
        int nbTry = 0;

        while(!isReadingCorrectly && nbTry < 10) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            /* read data */
            isReadingCorrectly = readDataOnCharacteristic(BluetoothSekorProfile.CharacName.SYNTHESIS_1);
            nbTry++;
        }
    }

    /**
     * Takes the newest row (_id DESC) among bookings with state "3" and packs its bookings_id_ext
     * into four big-endian bytes for BluetoothComHelper. When no row matches, the array is
     * returned without being filled.
     */
    private byte[] getBookingID() {
        byte[] mBleBookingIDArray = new byte[4];

        Cursor mCursor = getContentResolver().query(
                CarControlContract.BOOKING_URI,
                null,
                "bookings_state = ?",
                new String[]{ "3" },
                "_id DESC");

        if( mCursor != null && mCursor.moveToFirst() ) {
            BigInteger bigInteger = BigInteger.valueOf(mCursor.getInt(mCursor.getColumnIndex("bookings_id_ext")));
            // BigInteger.toByteArray gives the minimal big-endian bytes, and copying them at
            // offset 4 minus their length pads on the left. For example, 300 gives {0x01, 0x2C},
            // which is copied at offset 2 to make {0, 0, 0x01, 0x2C}.
            System.arraycopy(bigInteger.toByteArray(), 0, mBleBookingIDArray, (4-bigInteger.toByteArray().length), bigInteger.toByteArray().length);

        }

        assert mCursor != null;
        mCursor.close();

        return mBleBookingIDArray;
    }

    /**
     * Writes the single ASK_CHALLENGE byte to TIME_SET, retrying like doGetDataVehicle: up to 11
     * attempts 20 ms apart. A TIME_SET notification is handled in the NOTIFIED branch of
     * CallBackTask.
     */
    private void askTimeChallenge() {
        boolean isAskedCorrectly = writeDataOnCharacteristic(BluetoothSekorProfile.CharacName.TIME_SET, new byte [] { (byte)RtcTime.Action.ASK_CHALLENGE.getValue() } );
        int nbTry = 0;

        while(!isAskedCorrectly && nbTry < 10) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            /* write the request again */
            isAskedCorrectly = writeDataOnCharacteristic(BluetoothSekorProfile.CharacName.TIME_SET, new byte [] { (byte)RtcTime.Action.ASK_CHALLENGE.getValue() } );
            nbTry++;
        }
    }



    /* --------------------------------------------
        Bluetooth callback methods
       -------------------------------------------- */

    @Override
    protected void onBluetoothStateChanged(BluetoothStateConnection bluetoothStateConnection) {
        AppLogger.log(Log.VERBOSE, TAG, "onBluetoothStateChanged() to " + bluetoothStateConnection.toString());
        // Maps the state to a CallbackType by name, so each BluetoothStateConnection constant that
        // reaches here needs a CallbackType of the same name, or valueOf throws
        // IllegalArgumentException.
        new CallBackTask().execute(new CallBackObject(CallBackObject.CallbackType.valueOf(bluetoothStateConnection.toString())));
    }

    @Override
    protected void onWriteSuccess(BluetoothSekorProfile.CharacName characName) {
        AppLogger.log(Log.VERBOSE, TAG, "onWriteSuccess() For characteristic " + characName);
        // AsyncTask.execute uses the default serial executor, so callbacks wrapped like this are
        // handled one at a time, in the order they arrived.
        new CallBackTask().execute(new CallBackObject(CallBackObject.CallbackType.WRITTEN, characName));
    }

    @Override
    protected void onWriteFailed(BluetoothSekorProfile.CharacName characName) {
        // This callback doesn't go through CallBackTask. The helper's queue is advanced straight
        // away on the callback's thread, possibly before tasks still waiting in the executor.
        AppLogger.log(Log.VERBOSE, TAG, "onWriteFailed() For characteristic " + characName);

        /* write has failed, process queue with 'false' */
        mBluetoothComHelper.processQueue(this, false);
    }

    @Override
    protected void onReadSuccess(BluetoothSekorProfile.CharacName characName, byte[] data) {
        AppLogger.log(Log.VERBOSE, TAG, "onReadSuccess() For characteristic " + characName);
        new CallBackTask().execute(new CallBackObject(CallBackObject.CallbackType.READ, characName, data));
    }

    @Override
    protected void onReadFailed(BluetoothSekorProfile.CharacName characName) {
        // A failed read creates no task, so none of the READ branches run for it.
        AppLogger.log(Log.VERBOSE, TAG, "onReadFailed() For characteristic " + characName);
    }

    @Override
    protected void onDataChanged(BluetoothSekorProfile.CharacName characName, byte[] data) {
        AppLogger.log(Log.VERBOSE, TAG, "onDataChanged() For characteristic "+characName+", Data changed to "+HexStringConverter.byteArrayToHexString(data));
        // Notifications from EVENT_BYTE, KEY and TIME_SET are handled in the NOTIFIED branch; any
        // other characteristic is only logged there.
        new CallBackTask().execute(new CallBackObject(CallBackObject.CallbackType.NOTIFIED, characName, data));
    }

    @Override
    protected void onScanning() {
        AppLogger.log(Log.VERBOSE, TAG, "onScanning()");
        new CallBackTask().execute(new CallBackObject(CallBackObject.CallbackType.SCANNING));
    }

    @Override
    protected void onScanPaused() {
        AppLogger.log(Log.VERBOSE, TAG, "onScanPaused()");
        new CallBackTask().execute(new CallBackObject(CallBackObject.CallbackType.SCAN_PAUSED));
    }

    /* ----------------------------------------------------------------------------------------------
        Other private methods
       ---------------------------------------------------------------------------------------------- */

    private void startShakerService(Context context) {
        // The preference flag is written before the service is started, and cleared before it is
        // stopped in stopShakerService.
        setShakerServiceState(context, true);
        Intent mIntent = new Intent(context, ShakerService.class);
        startService(mIntent);
    }

    private void stopShakerService(Context context) {
        setShakerServiceState(context, false);
        Intent mIntent = new Intent(context, ShakerService.class);
        stopService(mIntent);
    }

    /**
     * apply writes asynchronously, so a read right after this may still see the old value in
     * storage, though not in memory.
     */
    private void setShakerServiceState(Context context, boolean state) {
        AppLogger.log(Log.DEBUG, TAG, "setShakerServiceState() Set to "+state);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("shakerServiceState", state);
        editor.apply();
    }

    private void setBLEServiceState(Context context, boolean state) {
        AppLogger.log(Log.DEBUG, TAG, "setBLEServiceState() Set to "+state);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("bleServiceState", state);
        editor.apply();
    }

    /**
     * Builds the single ongoing notification. Tapping it opens the app's launch activity, and it
     * can carry either lock and unlock buttons or start and stop scan buttons, never both.
     */
    private Notification buildNotification(Context ctx, String text, boolean showDoorsButton, boolean showScanStopButtons) {
        /* notification to be displayed during the service */

        PendingIntent intent;
        Intent notificationIntent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        intent = PendingIntent.getActivity(ctx, 0,
                notificationIntent, 0);

        /* start scan action */
        Intent scanIntent = new Intent(this, BLEService.class);
        scanIntent.putExtra(INTENT_ACTION, BluetoothActionEnum.CONNECTION.toString());
        // Each service PendingIntent uses its own request code, 0 to 3. Extras aren't part of
        // PendingIntent matching, so sharing a code would make the buttons replace one another.
        // FLAG_CANCEL_CURRENT swaps in the new extras.
        PendingIntent scanPendingIntent = PendingIntent.getService(this, 2, scanIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        /* stop scan action */
        Intent stopScanIntent = new Intent(this, BLEService.class);
        stopScanIntent.putExtra(INTENT_ACTION, BluetoothActionEnum.DISCONNECTION.toString());
        PendingIntent stopScanPendingIntent = PendingIntent.getService(this, 3, stopScanIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setContentTitle(getString(R.string.ble_service_title))
                        .setContentText(text)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(SekorManager.getInstance().getNotificationIcon())
                        .setContentIntent(intent);

        // Door buttons need both the caller's flag and a vehicle with doors; otherwise the scan
        // buttons are shown only if requested. For example, the CONNECTED branch asks for doors,
        // so a no-doors vehicle gets no buttons at all.
        if( showDoorsButton && isVehicleGotDoors ) {
            /* add a close door button */
            Intent serviceIntent = new Intent(this, BLEService.class);
            serviceIntent.putExtra(INTENT_ACTION, BluetoothActionEnum.LOCK.toString());
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(R.drawable.lib_close_white_vsmall, getString(R.string.close_doors), pendingIntent);

            /* add an open door button */
            Intent serviceIntent2 = new Intent(this, BLEService.class);
            serviceIntent2.putExtra(INTENT_ACTION, BluetoothActionEnum.UNLOCK.toString());
            PendingIntent pendingIntent2 = PendingIntent.getService(this, 1, serviceIntent2, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(R.drawable.lib_open_white_vsmall, getString(R.string.open_doors), pendingIntent2);
        }
        else if( showScanStopButtons ) {
            /* add a start scan button */
            mBuilder.addAction(android.R.drawable.ic_media_play, getString(R.string.start_scan), scanPendingIntent);

            /* add a stop scan button */
            mBuilder.addAction(android.R.drawable.ic_media_pause, getString(R.string.stop_scan), stopScanPendingIntent);
        }

        return mBuilder.build();
    }

    private void showNotification(Context ctx, String text, boolean showDoorsButton, boolean showScanStopButtons) {
        AppLogger.log(Log.VERBOSE, TAG, "showNotification() Message: " + text + ", display open/close: "+showDoorsButton+", display scan/stop: "+showScanStopButtons);
        if( mNotifyManager != null ) {
            mNotifyManager.notify(NOTIFICATION_ID, buildNotification(ctx, text, showDoorsButton, showScanStopButtons));
        }
    }

    private void broadcastEventToApplication(Context ctx, Bundle mParams, SekorManager.Command method, SekorManager.ReturnCode update)
    {
        // Results travel under the "resultData" extra as a Bundle holding "resultCode",
        // "resultMethod" and any caller data, such as "eventByte" or "synthesis".
        Intent mIntent = new Intent(SekorManager.ACTION_RECEIVER);

        // A missing bundle is created only when both method and code are given. With a null bundle
        // and a missing method or code, nothing is sent and a warning is logged.
        if( mParams == null && method != null && update != null ) {
            mParams = new Bundle();
        }

        if ( mParams != null ) {
            mParams.putString("resultCode", update.toString());
            mParams.putString("resultMethod", method.toString());
            mIntent.putExtra("resultData", mParams);

            AppLogger.log(Log.VERBOSE, TAG, "broadcastEventToApplication() Start");
            if( ctx != null ) {
                ctx.sendBroadcast(mIntent);
            }
            else {
                AppLogger.log(Log.WARN, TAG, "broadcastEventToApplication() Context is null, send broadcast aborted");
            }
        }
        else {
            AppLogger.log(Log.WARN, TAG, "broadcastEventToApplication() Method and return code have not been declared");
        }
    }

    /* ----------------------------------------------------------------------------------------------
        Async task which handles the Bluetooth callbacks
       ---------------------------------------------------------------------------------------------- */

    class CallBackTask extends AsyncTask<CallBackObject,Void,Void> {
        /**
         * Runs each Bluetooth callback off the callback thread and dispatches on its type. Because
         * of the serial executor, state such as synthesisTemp and synchronizeWithSynthesis is
         * changed by one task at a time.
         */
        @Override
        protected Void doInBackground(CallBackObject... params) {
            if( isBLEServiceStoped ) {
                // Once onDestroy has set the flag, every later callback only closes the link and
                // stops the service.
                disconnect(); stopSelf();
            }
            else {
                CallBackObject callbackObject = params[0];
                AppLogger.log(Log.VERBOSE, TAG, "CallBackTask#doInBackground() New task: " + callbackObject.callbackType.toString());

                switch (callbackObject.callbackType) {
                    case CONNECTED: {
                        // Marks the vehicle as connected, tells the app, starts the shaker when
                        // ADML or shake to open applies, and shows the connected notification with
                        // door buttons.
                        mBookingObject.getVehicleObject().setConnectedToVehicle(getApplicationContext(), true);

                        Bundle mBundle = new Bundle();
                        broadcastEventToApplication(getApplicationContext(), mBundle, SekorManager.Command.BLE_CONNECTION, SekorManager.ReturnCode.OK);

                        if (isVehicleEquipedADML || isShakeToOpenActivated) {
                            startShakerService(getApplicationContext());
                        }

                        showNotification(getApplicationContext(), getString(R.string.connected_to_vehicle), true, false);
                        break;
                    }

                    case DISCONNECTED: {
                        // Clears the helper's pending actions so nothing from the old link is sent
                        // on a new one. If the adapter is on, scanning starts again at once, so a
                        // dropped link is followed by an automatic reconnect attempt.
                        mBluetoothComHelper.resetBluetoothComHelper();
                        mBookingObject.getVehicleObject().setConnectedToVehicle(getApplicationContext(), false);
                        disconnect();
                        broadcastEventToApplication(getApplicationContext(), new Bundle(), SekorManager.Command.BLE_DISCONNECTION, SekorManager.ReturnCode.OK);

                        if (isVehicleEquipedADML || isShakeToOpenActivated) {
                            stopShakerService(getApplicationContext());
                        }

                        if( getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled() ) {
                            showNotification(getApplicationContext(), getString(R.string.discovering_vehicle), false, true);
                            scanAndConnectToBleDevice(mSeKoRServiceInfo.getDeviceName());
                        }
                        else {
                            showNotification(getApplicationContext(), getString(R.string.bluetooth_off), false, false);
                        }
                        break;
                    }

                    case NOTIFIED: {
                        // Any notification counts as the end of the pending action for the crash
                        // resolver.
                        getBluetoothCrashResolver().onActionProcessed();

                        switch (callbackObject.characName) {
                            case EVENT_BYTE: {
                                AppLogger.log(Log.INFO, TAG, "CallBackTask#doInBackground()  New EventByte received: " + HexStringConverter.byteArrayToHexString(callbackObject.data));

                                // Parses the notified bytes, applies them to the vehicle, and then
                                // decides whether to read fresh vehicle data or to report the
                                // event directly.
                                EventByte mEventByte = new EventByte(callbackObject.data);
                                mBookingObject.getVehicleObject().processEventByteOnVehicle(getApplicationContext(), mEventByte);

                                // OK or NOT_AVAILABLE for any operation except ENGINE_STARTED
                                // stores the event byte and reads the synthesis; the app is told
                                // when that read completes. For example, an UNLOCK with OK takes
                                // this path, while ENGINE_STARTED with OK goes to the else branch.
                                if ((mEventByte.getStatusExtended() == EventByte.StatusExtended.OK ||
                                        mEventByte.getStatusExtended() == EventByte.StatusExtended.NOT_AVAILABLE) &&
                                        mEventByte.getOperationExtended() != EventByte.OperationExtended.ENGINE_STARTED) {
                                    mBookingObject.getVehicleObject().setEventByte(mEventByte);
                                    doGetDataVehicle();
                                }
                                else {
                                    // ENGINE_STARTED with REVOKED_KEY is dropped silently. Every
                                    // other case asks for a time challenge and sends the event
                                    // byte to the app at once.
                                    if( !(mEventByte.getOperationExtended() == EventByte.OperationExtended.ENGINE_STARTED &&
                                            mEventByte.getStatusExtended() == EventByte.StatusExtended.REVOKED_KEY) ) {
                                        askTimeChallenge();
                                        Bundle dataBundle = new Bundle();
                                        dataBundle.putSerializable("eventByte", mEventByte);
                                        broadcastEventToApplication(getApplicationContext(), dataBundle, SekorManager.Command.DO_GET_EVENT_BYTE, SekorManager.ReturnCode.OK);
                                    }
                                }

                                break;
                            }

                            case KEY: {
                                // The first byte selects the action, and the rest of the array is
                                // payload.
                                AppLogger.log(Log.INFO, TAG, "CallBackTask#doInBackground() Key received for action "+BluetoothActionEnum.valueOf(callbackObject.data[0]));
                                switch(BluetoothActionEnum.valueOf(callbackObject.data[0])) {
                                    case RSSI_PROXIMITY:
                                        /* only forwarded when start is authorized */
                                        if( isStartAuthorized ) {
                                            // Forwards the bytes after the first one as the random
                                            // for an AUTH_START, and only when start was
                                            // authorized at creation.
                                            mBluetoothComHelper.notifyRandomNotRequested(Arrays.copyOfRange(callbackObject.data, 1, callbackObject.data.length), BluetoothActionEnum.AUTH_START, getInstance());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }

                            case TIME_SET: {
                                AppLogger.log(Log.INFO, TAG, "CallBackTask#doInBackground()  New time set received: " + HexStringConverter.byteArrayToHexString(callbackObject.data));

                                // When the vehicle reports that its clock isn't set, SekorManager
                                // is asked for a secure time using the VIN and the random the
                                // vehicle sent.
                                RtcTime mRtcTime = new RtcTime(callbackObject.data);

                                if (!mRtcTime.isTimeSet()) {
                                    SekorManager.getInstance().doGetSecureTime(getApplicationContext(), mSeKoRServiceInfo.getDeviceName(), mRtcTime.getRandom());
                                }

                                break;
                            }

                            default:
                                AppLogger.log(Log.WARN, TAG, "CallBackTask#doInBackground() UnknownMethod characteristic");
                                break;
                        }

                        break;
                    }

                    case READ: {
                        switch (callbackObject.characName) {
                            case SYNTHESIS_1: {
                                // An empty or missing read is logged and skipped, so the last-byte
                                // check below never indexes an empty array.
                                if (callbackObject.data == null || callbackObject.data.length == 0) {
                                    AppLogger.log(Log.WARN, TAG, "CallBackTask#doInBackground() Synthesis1 read without data");
                                    break;
                                }

                                // last byte set to 1 means a second synthesis part follows
                                if (callbackObject.data[callbackObject.data.length - 1] == 1) {
                                    AppLogger.log(Log.VERBOSE, TAG, "CallBackTask#doInBackground() Synthesis1 read, start reading Synthesis 2");
                                    // The trailing flag byte is left out and up to 40 bytes are
                                    // kept. For example, a 21-byte part 1 fills
                                    // synthesisTemp[0..19], and the SYNTHESIS_2 branch fills from
                                    // index 20 on.
                                    synthesisTemp = new byte[40];
                                    /* if synthesis have 40 bytes, wait for synthesis 2 */
                                    System.arraycopy(callbackObject.data, 0, synthesisTemp, 0, Math.min(callbackObject.data.length - 1, synthesisTemp.length));
                                    readDataOnCharacteristic(BluetoothSekorProfile.CharacName.SYNTHESIS_2);
                                } else {
                                    AppLogger.log(Log.VERBOSE, TAG, "CallBackTask#doInBackground() Synthesis1 read");
                                    // Single-part case: the whole read, including the last byte,
                                    // becomes the synthesis, tagged with the vehicle id and the
                                    // booking id.
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().createFromRawString(HexStringConverter.byteArrayToHexString(callbackObject.data));
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setVehicleId(mBookingObject.getVehicleObject().getId());
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setIdBooking(mBookingObject.getIdBookingConti());

                                    // If the GPS read can't be requested, the phone's location
                                    // fills the synthesis instead; otherwise the GPS branch
                                    // finishes the chain.
                                    if (!readDataOnCharacteristic(BluetoothSekorProfile.CharacName.GPS)) {
                                        getLocation();
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putByteArray("synthesis", callbackObject.data);

                                    if( mBookingObject.getVehicleObject().getEventByte() != null ) {
                                        bundle.putSerializable("eventByte", mBookingObject.getVehicleObject().getEventByte());

                                        // After a lock or unlock event the motor state is
                                        // refreshed from the synthesis even when no full sync is
                                        // pending.
                                        if (mBookingObject.getVehicleObject().getEventByte().getOperationExtended() == EventByte.OperationExtended.LOCK ||
                                                mBookingObject.getVehicleObject().getEventByte().getOperationExtended() == EventByte.OperationExtended.UNLOCK) {
                                            mBookingObject.getVehicleObject().setVehicleMotorState(getApplicationContext(), mBookingObject.getVehicleObject().getLastSynthesisObject().getIsEngineRunning() ? SekorManager.VEHICLE_MOTOR_STATE_START : SekorManager.VEHICLE_MOTOR_STATE_STOP);
                                        }
                                    }

                                    // The full sync of motor and doors happens once per arming of
                                    // synchronizeWithSynthesis, then the flag is cleared.
                                    if( synchronizeWithSynthesis ) {
                                        mBookingObject.getVehicleObject().setVehicleMotorState(getApplicationContext(), mBookingObject.getVehicleObject().getLastSynthesisObject().getIsEngineRunning() ? SekorManager.VEHICLE_MOTOR_STATE_START : SekorManager.VEHICLE_MOTOR_STATE_STOP);
                                        mBookingObject.getVehicleObject().setVehicleDoorsState(getApplicationContext(), mBookingObject.getVehicleObject().getLastSynthesisObject().getIsDoorsLocked() ? SekorManager.VEHICLE_DOORS_STATE_LOCKED : SekorManager.VEHICLE_DOORS_STATE_UNLOCKED);
                                        synchronizeWithSynthesis = false;
                                    }

                                    broadcastEventToApplication(getApplicationContext(), bundle, SekorManager.Command.DO_GET_EVENTBYTE_AND_SYNTHESIS, SekorManager.ReturnCode.OK);
                                }

                                break;
                            }

                            case SYNTHESIS_2: {
                                // Only completes when a part 1 is pending and data arrived.
                                // Otherwise the read is ignored and any pending part 1 stays.
                                if( synthesisTemp != null && callbackObject.data != null && callbackObject.data.length > 0 ) {
                                    // Copies up to 20 bytes, leaving out the last byte. For
                                    // example, a 21-byte part 2 fills synthesisTemp[20..39] and
                                    // completes the 40-byte synthesis.
                                    System.arraycopy(callbackObject.data, 0, synthesisTemp, 20, Math.min(callbackObject.data.length - 1, synthesisTemp.length - 20));
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putByteArray("synthesis", synthesisTemp);

                                    mBookingObject.getVehicleObject().getLastSynthesisObject().createFromRawString(HexStringConverter.byteArrayToHexString(synthesisTemp));
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setVehicleId(mBookingObject.getVehicleObject().getId());
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setIdBooking(mBookingObject.getIdBookingConti());

                                    if( synchronizeWithSynthesis ) {
                                        mBookingObject.getVehicleObject().setVehicleMotorState(getApplicationContext(), mBookingObject.getVehicleObject().getLastSynthesisObject().getIsEngineRunning() ? SekorManager.VEHICLE_MOTOR_STATE_START : SekorManager.VEHICLE_MOTOR_STATE_STOP);
                                        mBookingObject.getVehicleObject().setVehicleDoorsState(getApplicationContext(), mBookingObject.getVehicleObject().getLastSynthesisObject().getIsDoorsLocked() ? SekorManager.VEHICLE_DOORS_STATE_LOCKED : SekorManager.VEHICLE_DOORS_STATE_UNLOCKED);
                                        synchronizeWithSynthesis = false;
                                    }

                                    if (!readDataOnCharacteristic(BluetoothSekorProfile.CharacName.GPS)) {
                                        getLocation();
                                    }

                                    // The same bundle already holding the merged bytes also
                                    // receives the stored event byte before it is broadcast.
                                    Bundle bundle = dataBundle;

                                    if( mBookingObject.getVehicleObject().getEventByte() != null ) {
                                        bundle.putSerializable("eventByte", mBookingObject.getVehicleObject().getEventByte());
                                    }

                                    broadcastEventToApplication(getApplicationContext(), bundle, SekorManager.Command.DO_GET_EVENTBYTE_AND_SYNTHESIS, SekorManager.ReturnCode.OK);

                                    // Cleared so a later SYNTHESIS_2 read without a new part 1
                                    // does nothing.
                                    synthesisTemp = null;
                                }

                                break;
                            }

                            case GPS: {
                                // A 12-byte all-zero reading, like an empty one, counts as no fix
                                // and falls back to the phone's location.
                                if (callbackObject.data.length > 0 && !Arrays.equals(callbackObject.data, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setDate(sdf.format(calendar.getTime()));
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setGpsAccuracy(0.0f);
                                    // Bytes 0 to 3 hold the longitude and bytes 4 to 7 the
                                    // latitude, each as float bits; the accuracy is set to 0.
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setGpsLat((double) Float.intBitsToFloat(HexStringConverter.byteArrayToInt(Arrays.copyOfRange(callbackObject.data, 4, 8))));
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setGpsLong((double) Float.intBitsToFloat(HexStringConverter.byteArrayToInt(Arrays.copyOfRange(callbackObject.data, 0, 4))));

                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                    // Bytes 8 to 11 are seconds since the epoch, and multiplying
                                    // by 1000L in long arithmetic turns them into milliseconds for
                                    // Date.
                                    Date gpsCaptureTimestamp = new java.util.Date(HexStringConverter.byteArrayToInt(Arrays.copyOfRange(callbackObject.data, 8, 12)) * 1000L);
                                    mBookingObject.getVehicleObject().getLastSynthesisObject().setGpsCaptureDate(formatter.format(gpsCaptureTimestamp));

                                    // A fix older than 300000 ms (five minutes), or with a
                                    // longitude outside ±180 or a latitude outside ±90, is
                                    // rejected. For example, a capture 6 minutes old is 360000 ms
                                    // and fails.
                                    boolean isGpsNotCorrect = Calendar.getInstance().getTimeInMillis() - gpsCaptureTimestamp.getTime() > 300000L;
                                    isGpsNotCorrect = isGpsNotCorrect | (mBookingObject.getVehicleObject().getLastSynthesisObject().getGpsLong() < -180.0);
                                    isGpsNotCorrect = isGpsNotCorrect | (mBookingObject.getVehicleObject().getLastSynthesisObject().getGpsLong() > 180.0);
                                    isGpsNotCorrect = isGpsNotCorrect | (mBookingObject.getVehicleObject().getLastSynthesisObject().getGpsLat() > 90.0);
                                    isGpsNotCorrect = isGpsNotCorrect | (mBookingObject.getVehicleObject().getLastSynthesisObject().getGpsLat() < -90.0);

                                    if (isGpsNotCorrect) {
                                        getLocation();
                                    } else {
                                        // A valid fix marks the synthesis ready to send, stores
                                        // and sends it, and moves the vehicle row to the new
                                        // coordinates.
                                        mBookingObject.getVehicleObject().getLastSynthesisObject().setState(CarControlContract.SYNTHESIS_EXTRA_STATE_READYTOSEND);
                                        SekorManager.getInstance().getDB().insertObject(getApplicationContext(), "synthesis", mBookingObject.getVehicleObject().getLastSynthesisObject());
                                        SekorManager.getInstance().doSendSynthesis(getApplicationContext());
                                        try {
                                            SekorManager.getInstance().getDB().updateObject(getApplicationContext(), "vehicle", new VehicleObject(mBookingObject.getVehicleObject().getLastSynthesisObject().getGpsLat(), mBookingObject.getVehicleObject().getLastSynthesisObject().getGpsLong()), "_id = ?", new String[]{Long.toString(mBookingObject.getVehicleId())});
                                        }
                                        catch(SekorException e) {
                                            AppLogger.log(Log.ERROR, TAG, "CallBackTask#doInBackground() SekorException: "+e.getLocalizedMessage());
                                        }
                                    }
                                }
                                else {
                                    // An empty or all-zero reading also falls back to the phone's
                                    // location.
                                    getLocation();
                                }

                                break;
                            }

                            default:
                                AppLogger.log(Log.WARN, TAG, "CallBackTask#doInBackground() UnknownMethod characteristic");
                                break;
                        }
                        break;
                    }

                    case WRITTEN: {
                        /* write has been a success, process queue */
                        mBluetoothComHelper.processQueue(getInstance(), true);
                        break;
                    }

                    case SCANNING: {
                        // While connecting or connected, scan events leave the current
                        // notification unchanged.
                        if( getBluetoothStateConnection() != BluetoothStateConnection.CONNECTING && getBluetoothStateConnection() != BluetoothStateConnection.CONNECTED ) {
                            showNotification(getApplicationContext(), getString(R.string.discovering_vehicle), false, true);
                        }

                        break;
                    }

                    case CONNECTING: {
                        showNotification(getApplicationContext(), getString(R.string.connecting_to_vehicle), false, false);
                        break;
                    }

                    case DISCONNECTING: {
                        showNotification(getApplicationContext(), getString(R.string.disconnecting_to_vehicle), false, false);
                        break;
                    }

                    case BLUETOOTH_ON: {
                        showNotification(getApplicationContext(), getString(R.string.discovering_vehicle), false, true);
                        // Bluetooth coming back on always restarts the search for the booked
                        // vehicle.
                        scanAndConnectToBleDevice(mSeKoRServiceInfo.getDeviceName());
                        break;
                    }

                    case BLUETOOTH_OFF: {
                        showNotification(getApplicationContext(), getString(R.string.bluetooth_off), false, false);
                        // Scanning stops and the link closes as soon as the adapter turns off.
                        stopLeScan();
                        disconnect();
                        break;
                    }

                    case SCAN_PAUSED: {
                        // The paused notice is shown only when not linked and not stopping. Its
                        // text depends on whether the adapter is still on.
                        if( getBluetoothStateConnection() != BluetoothStateConnection.CONNECTING && getBluetoothStateConnection() != BluetoothStateConnection.CONNECTED ) {
                            if ( !isBLEServiceStoped ) {
                                if( getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled() ) {
                                    showNotification(getApplicationContext(), getString(R.string.discover_vehicle_paused), false, true);
                                }
                                else {
                                    showNotification(getApplicationContext(), getString(R.string.bluetooth_off), false, false);
                                }
                            }
                        }

                        break;
                    }
                }
            }
            return null;
        }

        /**
         * Fills the current synthesis from the phone's location. The callback then does what the
         * valid-GPS path does: it stores the synthesis ready to send, sends it and updates the
         * vehicle coordinates.
         */
        private void getLocation() {
            mLocationTool.getCurrentLocation(getApplicationContext(), mBookingObject.getVehicleObject().getLastSynthesisObject(), new LocationUpdater() {
                @Override
                public void onLocationUpdated(SynthesisObject new_synthesis) {
                    new_synthesis.setState(CarControlContract.SYNTHESIS_EXTRA_STATE_READYTOSEND);
                    SekorManager.getInstance().getDB().insertObject(getApplicationContext(), "synthesis", new_synthesis);
                    SekorManager.getInstance().doSendSynthesis(getApplicationContext());
                    try {
                        SekorManager.getInstance().getDB().updateObject(getApplicationContext(), "vehicle", new VehicleObject(new_synthesis.getGpsLat(), new_synthesis.getGpsLong()), "_id = ?", new String[]{Long.toString(mBookingObject.getVehicleId())});
                    } catch (SekorException e) {
                        AppLogger.log(Log.ERROR, TAG, "CallBackTask#doInBackground() SekorException: " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /*
     * Unsecured class. To use data, the application must check that all the data are correctly
     * filled.
     */
    static class CallBackObject {
        /**
         * The first four and the last four names must match BluetoothStateConnection names,
         * because onBluetoothStateChanged converts between them with valueOf.
         */
        enum CallbackType {
            CONNECTED,
            DISCONNECTED,
            READ,
            WRITTEN,
            NOTIFIED,
            SCANNING,
            SCAN_PAUSED,
            BLUETOOTH_OFF,
            BLUETOOTH_ON,
            CONNECTING,
            DISCONNECTING };

        /**
         * Only state callbacks use this constructor, so characName and data stay null.
         */
        public CallBackObject(CallbackType type) {
            callbackType = type;
        }

        public CallBackObject(CallbackType type, BluetoothSekorProfile.CharacName mCharacName) {
            characName = mCharacName;
            callbackType = type;
        }

        public CallBackObject(CallbackType type, BluetoothSekorProfile.CharacName mCharacName, byte[] mData) {
            characName = mCharacName;
            callbackType = type;
            data = mData;
        }

        /**
         * characName is set for READ, WRITTEN and NOTIFIED; data is set for READ and NOTIFIED.
         */
        CallbackType callbackType;
        BluetoothSekorProfile.CharacName characName;
        byte[] data;
    }

    /**
     * Any broadcast with the matching action calls resetScanningValues; the intent's contents are
     * ignored.
     */
    private final BroadcastReceiver mPreferenceChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetScanningValues();
        }
    };

    /* to display or not close doors button */
    private boolean isVehicleGotDoors = true;

    /**
     * Reacts to proximity verdicts sent by the app's GPS side. Intents without "keyGPSAction" are
     * ignored, and an unknown value makes valueOf throw.
     */
    private final BroadcastReceiver proxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent != null && intent.hasExtra("keyGPSAction") ) {
                SekorBLEConsts.GPSDistance mGpsAction = SekorBLEConsts.GPSDistance.valueOf(intent.getStringExtra("keyGPSAction"));

                switch(mGpsAction) {
                    case PROXIMITY:
                        AppLogger.log(Log.VERBOSE, TAG, "proxReceiver-> onReceive() Received Proximity from GPS Service");
                        AppLogger.log(Log.VERBOSE, TAG, "proxReceiver-> onReceive() Start for scanning device " + mSeKoRServiceInfo.getDeviceName());

                        // Approaching the vehicle starts a scan, unless a link is already open or
                        // being set up.
                        if( getBluetoothStateConnection() != BluetoothStateConnection.CONNECTED && getBluetoothStateConnection() != BluetoothStateConnection.CONNECTING ) {
                            showNotification(getApplicationContext(), getString(R.string.discovering_vehicle), false, true);
                            scanAndConnectToBleDevice(mSeKoRServiceInfo.getDeviceName());
                        }

                        break;
                    case AWAY:
                        AppLogger.log(Log.VERBOSE, TAG, "proxReceiver-> onReceive() Received Out Of Range from GPS Service");
                        // Moving away stops scanning but leaves an open or pending link alone.
                        if( getBluetoothStateConnection() != BluetoothStateConnection.CONNECTED && getBluetoothStateConnection() != BluetoothStateConnection.CONNECTING ) {
                            stopLeScan();
                        }
                        break;
                    default:
                        AppLogger.log(Log.WARN, TAG, "proxReceiver-> onReceive() UnknownMethod action from GPS Service");
                        break;
                }
            }
        }
    };
}
