/*
 * Drives the SDK's Bluetooth LE path against a simulated car box. Setup books and starts a ride,
 * then has the server provision the box for the test car. Each test connects, triggers an SDK
 * action, advances time with drive, and checks the box's state, the stored preferences, the last
 * broadcast result and the synthesis rows. The helper act requires each action to reach the box as
 * two token frames with the same first byte, and returns that byte so tests can compare it with
 * the action's code.
 */
package com.solraria.car.control.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.preference.PreferenceManager;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.ble.BluetoothActionEnum;
import com.solraria.car.control.data.objects.EventByte;
import com.solraria.car.control.data.sql.CarControlContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.Function;

import standin.CarBox;
import unnamed.Ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Car control over Bluetooth LE: SekorManager → BLEService → the stand-in car box.
 */
@RunWith(RobolectricTestRunner.class)
public class BleCarControlTest extends SdkTestBase {
    /**
     * The simulated box sits at a fixed Bluetooth address and position; act counts its tokenFrames
     * list.
     */
    private CarBox box;
    private Ride ride;

    @Before
    public void startTheRide() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so SDK background tasks finish before
        // the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Grants the Bluetooth and fine-location permissions so the SDK's scan and connect calls
        // are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        box = new CarBox(CAR, "00:11:22:33:AA:BB", 43.7352, 7.4218);
        // The ride is booked and started and its web calls run before the server provisions the
        // box for the car.
        ride = book();
        sdk.doStartBooking(app, String.valueOf(ride.id));
        runWebService();
        server.provision(box, CAR);
    }

    private void connect() throws Exception {
        // Four seconds of simulated time are given to scan and connect; the last broadcast result
        // must then report a successful connection.
        drive(4000);
        assertEquals("BLE_CONNECTION/OK", lastResult());
    }

    private int pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(key, 0);
    }

    /** Runs an action of SekorManager; @return the action byte of the token frames the box got. */
    private byte act(Function<Void, Void> action) throws Exception {
        // Frames are counted before the action so that only the action's own frames are checked;
        // it must add exactly two, and both must begin with the same byte.
        int before = box.tokenFrames.size();
        action.apply(null);
        drive(600);
        assertEquals(before + 2, box.tokenFrames.size());
        assertEquals(box.tokenFrames.get(before)[0], box.tokenFrames.get(before + 1)[0]);
        return box.tokenFrames.get(before)[0];
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Looks up the notification posted under id 2846.
        return shadowOf(manager).getNotification(2846);
    }

    @Test
    public void theKeyFindsTheBoxByVinConnectsAndOffersLockAndUnlock() throws Exception {
        // Clearing first lets the check below see only the services started by resume.
        otherServices.clear();
        sdk.resumeSekor(app, null, null);
        runWebService();
        assertTrue(otherServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(BLEService.class.getName())));
        connect();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isConnectedToVehicle", false));
        Notification shown = notification();
        // Once connected, the notification offers exactly two actions, Lock first and Unlock
        // second; a later test sends the second.
        assertEquals(2, shown.actions.length);
        assertEquals("Lock", shown.actions[0].title.toString());
        assertEquals("Unlock", shown.actions[1].title.toString());
    }

    @Test
    public void lockAndUnlockReachTheBoxThenTheSynthesisIsStoredAndSent() throws Exception {
        connect();
        // Unlock writes action byte 2 and lock writes byte 1; after each, the box's doors and the
        // stored vehicleDoorsState preference must agree.
        assertEquals(2, act(v -> { sdk.doBLEOpenDoors(app); return null; }));
        assertFalse(box.doorsLocked);
        assertEquals(SekorManager.VEHICLE_DOORS_STATE_UNLOCKED, pref("vehicleDoorsState"));
        assertEquals(1, act(v -> { sdk.doBLECloseDoors(app); return null; }));
        assertTrue(box.doorsLocked);
        assertEquals(SekorManager.VEHICLE_DOORS_STATE_LOCKED, pref("vehicleDoorsState"));
        assertEquals(EventByte.OperationExtended.LOCK,
                ((EventByte) lastResultData("DO_GET_EVENT_BYTE").getSerializable("eventByte")).getOperationExtended());
        assertTrue(count(CarControlContract.SYNTHESIS_URI, "synthesis_state = ?", "2") >= 1);
        assertEquals("80", text(CarControlContract.SYNTHESIS_URI, "synthesis_batteryCurrent", null));
    }

    @Test
    public void engineStartAndRevokeAndTheTimeIsSetThroughTheServer() throws Exception {
        connect();
        // Engine start is action 3 and revoke is action 4; half a second is driven between them so
        // the box receives the secure time set through the server.
        assertEquals(3, act(v -> { sdk.doBLEAuthStart(app); return null; }));
        assertTrue(box.engineRunning);
        assertEquals(SekorManager.VEHICLE_MOTOR_STATE_START, pref("vehicleMotorState"));
        drive(500);
        assertTrue("the box got the secure time", box.timeSet);
        assertEquals(4, act(v -> { sdk.doBLERevokeAuthStart(app); return null; }));
        assertFalse(box.engineRunning);
        assertEquals(SekorManager.VEHICLE_MOTOR_STATE_STOP, pref("vehicleMotorState"));
    }

    @Test
    public void theOtherActionsWriteTheirCodes() throws Exception {
        connect();
        // Each remaining action must write its own code: 5, then 9 through 14 in call order.
        assertEquals(5, act(v -> { sdk.doBLEAuthentADML(app); return null; }));
        assertEquals(9, act(v -> { sdk.doBLEUnnamedActionOne(app); return null; }));
        assertEquals(10, act(v -> { sdk.doBLEUnnamedActionTwo(app); return null; }));
        assertEquals(11, act(v -> { sdk.doBLEUnnamedActionThree(app); return null; }));
        assertEquals(12, act(v -> { sdk.doBLEUnnamedActionFour(app); return null; }));
        assertEquals(13, act(v -> { sdk.doBLEUnnamedActionFive(app); return null; }));
        assertEquals(14, act(v -> { sdk.doBLEUnnamedActionSix(app); return null; }));
    }

    @Test
    public void readSynthesisMergesItsTwoPartsAndABadChecksumIsNotTaken() throws Exception {
        connect();
        sdk.doBLEReadSynthesis(app);
        drive(500);
        // The synthesis merged from its two parts must be 40 bytes long.
        assertEquals(40, lastResultData("DO_GET_EVENTBYTE_AND_SYNTHESIS").getByteArray("synthesis").length);
        assertEquals(SekorManager.VEHICLE_DOORS_STATE_LOCKED, pref("vehicleDoorsState"));
        assertEquals("80", text(CarControlContract.SYNTHESIS_URI, "synthesis_batteryCurrent", null));

        box.battery = 55;
        // After corruption, no row may carry the new battery value 55, so a synthesis with a bad
        // checksum must not be stored.
        box.corruptSynthesis();
        sdk.doBLEReadSynthesis(app);
        drive(500);
        assertEquals(0, count(CarControlContract.SYNTHESIS_URI, "synthesis_batteryCurrent = ?", "55"));
    }

    @Test
    public void receivedCodesReadAsTheirOwnActionsAndStates() {
        // Received bytes are signed, so -4 and -2 must map to their actions, and single event
        // bytes must map to their status and operation.
        assertEquals(BluetoothActionEnum.GET_VEHICLE_DATA, BluetoothActionEnum.valueOf((byte) -4));
        assertEquals(BluetoothActionEnum.CONNECTION, BluetoothActionEnum.valueOf((byte) -2));
        assertEquals(EventByte.StatusExtended.OUT_OF_RANGE, new EventByte(new byte[]{0x18}).getStatusExtended());
        assertEquals(EventByte.OperationExtended.KEYLESS_AUTHENT, new EventByte(new byte[]{(byte) 0xC4}).getOperationExtended());
    }

    @Test
    public void theNotificationActionsAndTheProximityStartDriveTheBox() throws Exception {
        // With engine start allowed, the box's proximity signal must start the engine, and the
        // last frame must carry start code 3.
        sdk.setBLEStartEngineAuthorization(app, true);
        connect();
        // Sends the notification's second action, Unlock, as a tap would.
        notification().actions[1].actionIntent.send();
        drive(600);
        assertFalse(box.doorsLocked);
        box.signalProximity();
        drive(600);
        assertEquals(3, box.tokenFrames.get(box.tokenFrames.size() - 1)[0]);
        assertTrue(box.engineRunning);
    }

    @Test
    public void aRefusedActionIsBroadcastAndAFailedWriteIsRetried() throws Exception {
        connect();
        // Takes the first GATT client opened to the box's address and makes its characteristic
        // writes fail.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB")).getBluetoothGatts().get(0);
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        sdk.doBLEOpenDoors(app);
        drive(300);
        // While writes fail, nothing reaches the box; once they succeed again, the pending unlock
        // is retried and gets through.
        assertEquals(0, box.tokenFrames.size());
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        drive(600);
        assertFalse("the retried write got through", box.doorsLocked);

        // With the box provisioned again with these values, the next close is refused: the doors
        // stay unlocked and the event byte reports INVALID_KEY.
        box.provision("00000000000000000000000000000000", "00000000000000000000000000000000", 1);
        sdk.doBLECloseDoors(app);
        drive(600);
        assertFalse(box.doorsLocked);
        assertEquals(SekorManager.VEHICLE_DOORS_STATE_UNLOCKED, pref("vehicleDoorsState"));
        EventByte refused = (EventByte) lastResultData("DO_GET_EVENT_BYTE").getSerializable("eventByte");
        assertEquals(EventByte.StatusExtended.INVALID_KEY, refused.getStatusExtended());
    }

    @Test
    public void aLostLinkIsFollowedByANewScan() throws Exception {
        connect();
        // The box going out of reach must produce a disconnection result and clear
        // isConnectedToVehicle; once it is back, a connection attempt must connect again.
        box.goAway();
        drive(1500);
        assertEquals("BLE_DISCONNECTION/OK", lastResult());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isConnectedToVehicle", true));
        box.comeBack();
        sdk.doBLEConnectionAttempt(app);
        connect();

        sdk.doBLEDisconnection(app);
        drive(1500);
        // An explicit disconnection must appear among the broadcasts whose resultData names
        // BLE_DISCONNECTION.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getBundleExtra("resultData") != null)
                .anyMatch(i -> "BLE_DISCONNECTION".equals(i.getBundleExtra("resultData").getString("resultMethod"))));
    }
}
