/*
 * Exercises the SDK's background services under Robolectric. These are the GPS proximity
 * broadcasts and the Bluetooth scan they switch, and the shake detector that sends unlock
 * commands. They also include the NFC card-emulation key, which answers command APDUs from the
 * stored token and booking, and the init, resume, pause, reset and settings calls. Most tests
 * first start a ride so that booking and token rows exist. Time moves through the main looper or
 * drive, except in the shake test, which waits on the wall clock.
 */
package com.solraria.car.control.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.objects.EventByte;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.nfc.service.NfcHceService;
import com.solraria.car.control.tools.HexStringConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GPS proximity, shake to lock or unlock, the NFC key and the SDK's lifecycle calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest extends SdkTestBase {
    /**
     * This is the action of proximity broadcasts; proximity collects their keyGPSAction extras.
     */
    private static final String PROX = "com.solraria.car.control.api.prox.BROADCAST";

    private void startRide() {
        // Books a ride, starts its booking and runs the queued web calls.
        sdk.doStartBooking(app, String.valueOf(book().id));
        runWebService();
    }

    private List<String> proximity() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PROX.equals(intent.getAction())) {
                // Broadcasts are kept in send order, so the last element is the newest proximity
                // state.
                sent.add(intent.getStringExtra("keyGPSAction"));
            }
        }
        return sent;
    }

    private void fix(double lat, double lng) {
        // GPSService asks for a fix every 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling the main looper delivers the simulated location before the caller checks the
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean scanning() {
        // A registered LE scan callback counts as an ongoing scan.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void gpsNearTheCarStartsTheScanAndAwayStopsIt() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startRide();
        drive(100);
        // Starting the ride must bring up both the GPS and the Bluetooth services.
        assertTrue(running.containsKey(GPSService.class));
        assertTrue(running.containsKey(BLEService.class));

        // A fix at 45.0, 7.0 must be reported AWAY with no scan, and its latitude must be stored
        // on the booking whose state is 3.
        fix(45.0, 7.0);
        assertEquals("AWAY", proximity().get(proximity().size() - 1));
        assertFalse(scanning());
        assertEquals(45.0, Double.parseDouble(text(CarControlContract.BOOKING_URI, "bookings_gpsLat", "bookings_state = ?", "3")), 0.001);

        // A fix a few metres from the first one in the Bluetooth test's box position must switch
        // to PROXIMITY and start scanning.
        fix(43.7353, 7.4219);
        assertEquals("PROXIMITY", proximity().get(proximity().size() - 1));
        assertTrue(scanning());

        // While isConnectedToVehicle is true, moving away must send no new proximity broadcast, so
        // the count stays the same.
        prefs().edit().putBoolean("isConnectedToVehicle", true).commit();
        int sent = proximity().size();
        fix(45.0, 7.0);
        assertEquals("nothing is sent while connected", sent, proximity().size());
    }

    @Test
    public void aShakeUnlocksALockedCarOnceAPauseIsKept() throws Exception {
        startRide();
        ContentValues adml = new ContentValues();
        // The null selection sets vehicle_lockingSystem to 2 on all vehicle rows; the
        // lastShakenTime check below is made for this setting.
        adml.put("vehicle_lockingSystem", 2);
        app.getContentResolver().update(CarControlContract.VEHICLE_URI, adml, null, null);
        // Shake to open is on and the stored door state is 1, from which the shake must send
        // UNLOCK.
        prefs().edit().putBoolean("pref_enable_shake_to_open", true).putInt("vehicleDoorsState", 1).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Start id 1 starts the shaker; started services are then cleared, so the next one seen is
        // the command the shake sends.
        ServiceController<ShakerService> shaker = Robolectric.buildService(ShakerService.class).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();

        // The service takes no shake in its first 1.5 s, on the wall clock.
        Thread.sleep(1600);
        // Alternating 20 and 0 on the x axis gives six sharp changes; only the first completed
        // shake may start a command, and the rest fall in the pause.
        for (float x : new float[]{20, 0, 20, 0, 20, 0}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 0}).build());
        }
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("UNLOCK", sent.getStringExtra("BLE_INTENT_ACTION"));
        assertEquals("a shake during the pause does nothing", null, shadowOf(app).getNextStartedService());
        assertNotNull("the ADML car keeps the time of the jolt", prefs().getString("lastShakenTime", null));
        // A second start command followed by destroy must leave the latest wake lock released.
        shaker.startCommand(0, 2).destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private byte[] apdu(NfcHceService nfc, String hex) {
        // Feeds hex-encoded command bytes to the HCE service and returns its raw response.
        return nfc.processCommandApdu(HexStringConverter.hexStringToByteArray(hex), null);
    }

    private static String hex(byte[] bytes) {
        return HexStringConverter.byteArrayToHexString(bytes);
    }

    @Test
    public void theNfcKeyAuthenticatesThenGivesTheToken() throws Exception {
        startRide();
        NfcHceService nfc = Robolectric.buildService(NfcHceService.class).create().get();
        String t2 = text(CarControlContract.TOKEN_URI, "tokens_t2", null);
        String random = text(CarControlContract.TOKEN_URI, "tokens_random", null);
        // The order matters: the first command succeeds, and asking for the token before
        // authenticating gives 6985. The first 7A command returns the stored random, a wrong t2
        // gives 6A80, and the stored t2 is accepted.
        assertEquals("9000", hex(apdu(nfc, "00A4040007F0534B4F520001")));
        assertEquals("6985", hex(apdu(nfc, "0078000000")));
        assertEquals(random + "9000", hex(apdu(nfc, "007A000000")));
        assertEquals("a wrong t2", "6A80", hex(apdu(nfc, "007A010004" + "FFFFFFFF")));
        assertEquals("9000", hex(apdu(nfc, "007A010004" + t2)));
        String token = text(CarControlContract.TOKEN_URI, "tokens_token_part_1", null) + text(CarControlContract.TOKEN_URI, "tokens_token_part_2", null);
        // After authentication, the 78 command returns both token parts joined, upper-cased to
        // match the hex encoding of the response.
        assertEquals(token.toUpperCase() + "9000", hex(apdu(nfc, "0078000000")));
        byte[] profile = apdu(nfc, "0040000000");
        // The 40 command returns 66 bytes whose first four, read as an unsigned big-endian number,
        // equal the external id of the booking with state 3.
        assertEquals(66, profile.length);
        assertEquals(text(CarControlContract.BOOKING_URI, "bookings_id_ext", "bookings_state = ?", "3"),
                String.valueOf(new java.math.BigInteger(1, java.util.Arrays.copyOf(profile, 4))));
        prefs().edit().putString("uuid", "0123456789ABCDEF0123456789ABCDEF").commit();
        // The 74 command answers with the uuid held in preferences, followed by 9000.
        assertEquals("0123456789ABCDEF0123456789ABCDEF9000", hex(apdu(nfc, "0074000000")));
    }

    @Test
    public void theNfcReaderWritesTheCarStateAndNotifiesTheApp() throws Exception {
        NfcHceService nfc = Robolectric.buildService(NfcHceService.class).create().get();
        // With no ride started, 5A stores three synthesis bytes and 18 stores three bytes; the
        // latter must set the stored doors state to unlocked.
        assertEquals("9000", hex(apdu(nfc, "005A000003AABBCC")));
        assertEquals("9000", hex(apdu(nfc, "0018000003000207")));
        assertEquals(SekorManager.VEHICLE_DOORS_STATE_UNLOCKED, prefs().getInt("vehicleDoorsState", 0));
        assertEquals("0002079000", hex(apdu(nfc, "003A000000")));
        // 3A returns the bytes stored by 18, and 44 broadcasts the event byte and synthesis, so
        // the app gets UNLOCK and a synthesis starting AABBCC.
        assertEquals("9000", hex(apdu(nfc, "0044000000")));
        Bundle data = lastResultData("DO_GET_EVENTBYTE_AND_SYNTHESIS");
        assertEquals(EventByte.OperationExtended.UNLOCK, ((EventByte) data.getSerializable("eventByte")).getOperationExtended());
        assertEquals("AABBCC", hex(java.util.Arrays.copyOf(data.getByteArray("synthesis"), 3)));

        // An unknown instruction gives 6D00, and a three-byte command gives 6A80.
        assertEquals("6D00", hex(apdu(nfc, "0099000000")));
        assertEquals("6A80", hex(nfc.processCommandApdu(new byte[]{0, (byte) 0xA4, 4}, null)));
    }

    @Test
    public void initResumePauseAndReset() {
        startRide();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        prefs().edit().clear().commit();
        // With preferences cleared, init must create a uuid, broadcast it and store it.
        sdk.initSekor(app);
        String uuid = lastResultData("DO_GET_UUID").getString("uuid");
        assertEquals(uuid, prefs().getString("uuid", null));
        assertTrue(sdk.isDeviceSupportNFC(app));
        // With the in-memory uuid cleared, a second init must return the stored uuid rather than a
        // new one.
        ReflectionHelpers.setField(sdk, "UUID", null); // a new process: only the preferences hold it
        sdk.initSekor(app);
        assertEquals(uuid, lastResultData("DO_GET_UUID").getString("uuid"));

        final List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getBundleExtra("resultData").getString("resultMethod"));
            }
        };
        // The receiver registered on resume hears the first parkings result; pause unregisters it,
        // so only one result arrives.
        sdk.resumeSekor(app, receiver, null);
        assertTrue(sdk.isDeviceSupportBLE(app));
        sdk.doGetParkings(app);
        runWebService();
        sdk.pauseSekor(app, receiver, null);
        sdk.doGetParkings(app);
        runWebService();
        assertEquals(1, heard.size());

        ContentValues report = new ContentValues();
        report.put("reports_carVin", CAR);
        app.getContentResolver().insert(CarControlContract.REPORT_URI, report);
        ContentValues visual = new ContentValues();
        visual.put("visualReports_carVin", CAR);
        app.getContentResolver().insert(CarControlContract.VISUALREPORT_URI, visual);
        // Reset must replace the uuid, empty bookings, tokens, reports and visual reports, and
        // store keyHangOverState as false.
        sdk.resetSdk(app);
        assertFalse(uuid.equals(prefs().getString("uuid", null)));
        assertEquals(0, count(CarControlContract.BOOKING_URI, null));
        assertEquals(0, count(CarControlContract.TOKEN_URI, null));
        assertEquals(0, count(CarControlContract.REPORT_URI, null) + count(CarControlContract.VISUALREPORT_URI, null));
        assertFalse(prefs().getBoolean("keyHangOverState", true));
    }

    @Test
    public void settingsReachTheServicesThatReadThem() {
        // The language reads en until setLanguage stores another.
        assertEquals("en", sdk.getLanguage(app));
        sdk.setLanguage(app, "fr");
        assertEquals("fr", sdk.getLanguage(app));

        // With automatic vehicle search off, resuming must not start the GPS service.
        sdk.setAutomaticVehicleSearch(app, false);
        startRide();
        otherServices.clear();
        runWebService();
        sdk.resumeSekor(app, null, null);
        runWebService();
        assertFalse(otherServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(GPSService.class.getName())));

        prefs().edit().putBoolean("pref_enable_shake_to_open", true).commit();
        // Each changed key is passed on: enabling shake starts the shaker, and turning search back
        // on starts the GPS service.
        sdk.notifyServicePrefChanged(app, prefs(), "pref_enable_shake_to_open");
        sdk.setAutomaticVehicleSearch(app, true);
        sdk.notifyServicePrefChanged(app, prefs(), "pref_automatic_vehicle_search");
        runWebService();
        assertTrue(otherServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(ShakerService.class.getName())));
        assertTrue(otherServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(GPSService.class.getName())));

        otherServices.clear();
        // A change to the shake pause setting alone must start the shaker again.
        sdk.notifyServicePrefChanged(app, prefs(), "pref_shake_max_pause_between_change");
        runWebService();
        assertTrue(otherServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(ShakerService.class.getName())));
    }
}
