/*
 * Each test drives a web-service job through SekorManager's do methods, runs the queued
 * SekorWSService intents with runWebService, then checks the result broadcast through lastResult
 * and the rows the job left in the CarControlContract tables. startedRide books a ride on the
 * server and starts it through the SDK, which most later-stage tests need first. runAction instead
 * builds a SekorWSService intent by hand with an action number, the extras, the device UUID and a
 * ResultReceiverWS, and runs it at once to read the receiver's bundle. Server and store state
 * persist across calls within a test, so the order of steps matters.
 */
package com.solraria.car.control.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.webcommunication.actions.CustomerRestAdapter;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;
import com.solraria.car.control.webcommunication.receiver.ResultReceiverWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.Ride;
import unnamed.RideCancelReason;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's web-service jobs, from SekorManager to the store and the app broadcast, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class WebServiceJobsTest extends SdkTestBase {

    /**
     * Books on the server, then starts that booking through the SDK and runs the resulting job, so
     * token and booking rows exist when it returns.
     */
    private Ride startedRide() {
        Ride ride = book();
        sdk.doStartBooking(app, String.valueOf(ride.id));
        runWebService();
        return ride;
    }

    /** Sends an action the way SekorManager builds its intents. */
    private Bundle runAction(int action, Bundle extras) {
        // A one-element array lets the lambda write the result; it stays null if the service never
        // calls the receiver.
        final Bundle[] result = new Bundle[1];
        ResultReceiverWS receiver = new ResultReceiverWS(null);
        receiver.setReceiver((code, data) -> result[0] = data);
        // The given extras go in first, so the action, login and receiver put afterwards replace
        // any keys of the same name.
        Intent intent = new Intent(app, SekorWSService.class).putExtras(extras).putExtra("action", action)
                .putExtra("login", sdk.getUUID(app)).putExtra("receiverWS", receiver);
        // Runs the job synchronously on the test thread without the started-service queue, so
        // runWebService never sees this intent.
        Robolectric.buildService(SekorWSService.class, intent).create().get().onHandleIntent(intent);
        return result[0];
    }

    private static String date(long offsetSeconds) {
        // Formats now plus the offset with a numeric zone such as +0100; an offset of 3600 gives
        // the time one hour ahead.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(System.currentTimeMillis() + offsetSeconds * 1000));
    }

    @Test
    public void nextBookingIsStoredToStart() {
        Ride ride = book();
        // Pulls the booked ride into the phone's store, where its server id lands in
        // bookings_id_ext_client.
        sdk.doGetNextBooking(app, true);
        runWebService();
        assertEquals("DO_GET_NEXT_BOOKING/OK", lastResult());
        // State 1 is expected right after fetching, before any start.
        assertEquals("1", text(CarControlContract.BOOKING_URI, "bookings_state", "bookings_id_ext_client = ?", String.valueOf(ride.id)));
    }

    @Test
    public void startBookingStoresTheKeyAndStartsTheCarLink() {
        Ride ride = startedRide();
        assertEquals("DO_START_BOOKING/OK", lastResult());
        // Starting moves the stored state to 3 and stores exactly one token row; the BLEService
        // intent stays in otherServices because runWebService only runs SekorWSService.
        assertEquals("3", text(CarControlContract.BOOKING_URI, "bookings_state", "bookings_id_ext_client = ?", String.valueOf(ride.id)));
        assertEquals(1, count(CarControlContract.TOKEN_URI, null));
        assertTrue(otherServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(BLEService.class.getName())));

        // A second start of the same ride gets its own refusal code while one is already started.
        sdk.doStartBooking(app, String.valueOf(ride.id));
        runWebService();
        assertEquals("DO_START_BOOKING/USER_HAS_ALREADY_A_STARTED_BOOKING", lastResult());
    }

    @Test
    public void aRideStartedElsewhereIsUpdatedToThisPhone() {
        Ride ride = book();
        sdk.doGetNextBooking(app, true);
        runWebService();
        // Deleting the vehicle rows and starting the ride directly on the server makes the phone's
        // start meet a ride already started, with no local vehicle data.
        app.getContentResolver().delete(CarControlContract.VEHICLE_URI, null, null);
        ApiClient.rideAction(app, user.email, user.token, RideCancelReason.START, ride.id, CAR);
        sdk.doStartBooking(app, String.valueOf(ride.id));
        runWebService();
        // Still one token and one booking row, so the update does not duplicate the stored
        // booking.
        assertEquals(1, count(CarControlContract.TOKEN_URI, null));
        assertEquals(1, count(CarControlContract.BOOKING_URI, null));
        assertEquals("3", text(CarControlContract.BOOKING_URI, "bookings_state", "bookings_id_ext_client = ?", String.valueOf(ride.id)));
        assertEquals("DO_START_BOOKING/OK", lastResult());
        assertTrue(otherServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(BLEService.class.getName())));
    }

    @Test
    public void startOfAnUnknownBookingIsRefused() {
        // No booking with id 999 was booked or stored, so the start finds nothing.
        sdk.doStartBooking(app, "999");
        runWebService();
        assertEquals("DO_START_BOOKING/NO_BOOKING_TO_START", lastResult());
    }

    @Test
    public void endBookingAsksThenCloses() throws Exception {
        Ride ride = startedRide();
        sdk.doEndBooking(app, String.valueOf(ride.id), "");
        runWebService();
        assertEquals("DO_END_BOOKING/OK", lastResult());
        // Ending removes the booking row and every token row.
        assertEquals(0, count(CarControlContract.BOOKING_URI, "bookings_id_ext_client = ?", String.valueOf(ride.id)));
        assertEquals(0, count(CarControlContract.TOKEN_URI, null));
        Bundle again = new Bundle();
        again.putString("idBookingExt", String.valueOf(ride.id));
        // Sending action 3 for the ended booking now returns UNKNOWN_ERROR.
        assertEquals("UNKNOWN_ERROR", runAction(3, again).getString("resultCode"));
        // The first entry of the server's ride list must show this ride as Closed.
        assertEquals(Ride.RideStatus.Closed, ((ApiClient.Response<unnamed.RideHistory>) new unnamed.RideListTask(app, user.email, user.token, 0, 0)
                .loadInBackground()).data.data.get(0).status);
    }

    @Test
    public void endIsRefusedOutOfTheServiceAreaAndAnEndedRideIsCleanedUp() throws Exception {
        Ride ride = startedRide();
        // Moves the stored vehicle position to the coordinates in paris, which the end job
        // refuses.
        ContentValues paris = new ContentValues();
        paris.put("vehicle_gpsLat", 48.8566);
        paris.put("vehicle_gpsLong", 2.3522);
        app.getContentResolver().update(CarControlContract.VEHICLE_URI, paris, null, null);
        sdk.doEndBooking(app, String.valueOf(ride.id), "");
        runWebService();
        assertEquals("DO_END_BOOKING/END_BOOKING_NOT_ALLOWED", lastResult());
        // A refused end leaves the keyHangOverState preference set to true.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyHangOverState", false));

        // Once the ride is closed on the server, the same end request succeeds and removes the
        // local booking despite the position.
        ApiClient.rideAction(app, user.email, user.token, RideCancelReason.CLOSE, ride.id, CAR);
        sdk.doEndBooking(app, String.valueOf(ride.id), "");
        runWebService();
        assertEquals("DO_END_BOOKING/OK", lastResult());
        assertEquals(0, count(CarControlContract.BOOKING_URI, "bookings_id_ext_client = ?", String.valueOf(ride.id)));
    }

    @Test
    public void cancelledBookingLeavesTheStore() {
        Ride ride = book();
        sdk.doGetNextBooking(app, true);
        runWebService();
        // Cancelling removes the booking row that the earlier fetch stored.
        sdk.doCancelBooking(app, String.valueOf(ride.id));
        runWebService();
        assertEquals(0, count(CarControlContract.BOOKING_URI, "bookings_id_ext_client = ?", String.valueOf(ride.id)));
        // After the cancel the server lists two vehicles for the user.
        assertTrue(ApiClient.fetchVehicles(app, user.email, user.token).data.vehicles.size() == 2);
    }

    @Test
    public void aNewBookingForLaterIsListedWithTheComingOnes() {
        // A booking from one hour ahead to two hours ahead for CAR.
        sdk.doNewBooking(app, date(3600), date(7200), "0", "0", CAR, false);
        runWebService();
        assertEquals("DO_NEW_BOOKING/OK", lastResult());
        sdk.doGetNextBooking(app, false);
        runWebService();
        // The later booking is stored with state 0; text reads the first booking row without a
        // filter.
        assertEquals("0", text(CarControlContract.BOOKING_URI, "bookings_state", null));

        // A window from 1.5 to 2.5 hours ahead overlaps the first booking's 1 to 2 hours for the
        // same car and is refused.
        sdk.doNewBooking(app, date(5400), date(9000), "0", "0", CAR, false);
        runWebService();
        assertEquals("DO_NEW_BOOKING/NO_CAR_AVAILABLE", lastResult());
    }

    @Test
    public void parkingsCustomerAndFreeVehiclesAreStored() {
        sdk.doGetParkings(app);
        runWebService();
        assertEquals("Parking du Casino", text(CarControlContract.PARKING_URI, "parkings_name", null));

        sdk.doGetCustomerInfo(app);
        runWebService();
        assertEquals("Alice", text(CarControlContract.CUSTOMERINFO_URI, "customerInfo_firstname", null));

        // Asks for the vehicles free during the next hour around the given latitude and longitude.
        sdk.doGetFreeVehicles(app, date(0), date(3600), 43.7352f, 7.4218f, 1, 2);
        runWebService();
        assertEquals("DO_GET_FREE_VEHICLES/OK", lastResult());
        // Two rows are stored with vehicle_state 1, and VIN ending in 003 is not among them.
        assertEquals(2, count(CarControlContract.VEHICLE_URI, "vehicle_state = ?", "1"));
        assertEquals(0, count(CarControlContract.VEHICLE_URI, "vehicle_vin = ?", "VF1AG000000000003"));
    }

    @Test
    public void tokensComeOnlyForAStartedBooking() {
        // Before any booking is started, the tokens job answers NO_BOOKING_TO_END.
        sdk.doGetCarTokens(app);
        runWebService();
        assertEquals("DO_GET_CAR_TOKENS/NO_BOOKING_TO_END", lastResult());

        startedRide();
        // Clearing the token rows shows that the next call stores a fresh one.
        app.getContentResolver().delete(CarControlContract.TOKEN_URI, null, null);
        sdk.doGetCarTokens(app);
        runWebService();
        assertEquals(1, count(CarControlContract.TOKEN_URI, null));
    }

    @Test
    public void synthesisAndStateReportsAreSentThenMarked() {
        Ride ride = startedRide();
        // The _id of the first vehicle row links the synthesis row to that vehicle.
        long vehicle = Long.parseLong(text(CarControlContract.VEHICLE_URI, "_id", null));
        ContentValues synthesis = new ContentValues();
        synthesis.put("synthesis_state", 1);
        synthesis.put("synthesis_vehicle_id", vehicle);
        // The booking id is the ride id plus 4000, the same for the report row below.
        synthesis.put("synthesis_id_booking", 4000 + ride.id);
        synthesis.put("synthesis_batteryCurrent", 80);
        app.getContentResolver().insert(CarControlContract.SYNTHESIS_URI, synthesis);
        sdk.doSendSynthesis(app);
        runWebService();
        // Sending changes the state-1 row to state 2 instead of deleting it.
        assertEquals(1, count(CarControlContract.SYNTHESIS_URI, "synthesis_state = ?", "2"));

        ContentValues report = new ContentValues();
        report.put("reports_state", 1);
        report.put("reports_carVin", CAR);
        report.put("reports_id_booking", 4000 + ride.id);
        report.put("reports_remarks", "Clean");
        app.getContentResolver().insert(CarControlContract.REPORT_URI, report);
        sdk.doSendCarState(app);
        runWebService();
        assertEquals("DO_SEND_REPORT/OK", lastResult());
        // Reports are deleted after sending, unlike synthesis rows.
        assertEquals(0, count(CarControlContract.REPORT_URI, null));
    }

    @Test
    public void visualStatesAreSentThenReadBack() {
        startedRide();
        ContentValues visual = new ContentValues();
        visual.put("visualReports_state", 1);
        visual.put("visualReports_carVin", CAR);
        visual.put("visualReports_plate", "42");
        visual.put("visualReports_picturePath", "front.jpg");
        visual.put("visualReports_pictureRemarks", "Scratch");
        app.getContentResolver().insert(CarControlContract.VISUALREPORT_URI, visual);
        sdk.doSendVisualCarState(app);
        runWebService();
        assertEquals("DO_SEND_VISUAL_REPORT/OK", lastResult());
        assertEquals(0, count(CarControlContract.VISUALREPORT_URI, null));

        sdk.doGetVisualCarState(app);
        runWebService();
        assertEquals("DO_GET_VISUAL_REPORT/OK", lastResult());
        // Reading back stores the sent picture remarks in a row with state 2.
        assertEquals("Scratch", text(CarControlContract.VISUALREPORT_URI, "visualReports_pictureRemarks", "visualReports_state = ?", "2"));
        // After inserting the same values again there are two rows; the second send removes the
        // new state-1 row and keeps the state-2 row, leaving one.
        app.getContentResolver().insert(CarControlContract.VISUALREPORT_URI, visual);
        sdk.doSendVisualCarState(app);
        runWebService();
        assertEquals(1, count(CarControlContract.VISUALREPORT_URI, null));
    }

    @Test
    public void secureTimeGoesToTheCarLink() {
        startedRide();
        // Clearing first makes the last queued intent the one the secure-time request caused.
        otherServices.clear();
        sdk.doGetSecureTime(app, CAR, "0A0B0C0D");
        runWebService();
        Intent write = otherServices.get(otherServices.size() - 1);
        assertEquals("WRITE_TIME", write.getStringExtra("BLE_INTENT_ACTION"));
        long now = System.currentTimeMillis() / 1000;
        // The first eight hex digits of time are read as epoch seconds and must be within 5
        // seconds of now.
        assertTrue(Math.abs(Long.parseLong(write.getStringExtra("time").substring(0, 8), 16) - now) < 5);
    }

    @Test
    public void keyAndAccountActions() {
        Bundle key = new Bundle();
        key.putString("modulusKey", "C0FFEE");
        key.putString("exponentKey", "010001");
        // Action 14 with a hex modulus and exponent answers OK; action 15 then returns a server
        // modulus longer than 200 characters.
        assertEquals("OK", runAction(14, key).getString("resultCode"));
        Bundle server = runAction(15, new Bundle());
        assertTrue(server.getString("modulusServerKey").length() > 200);

        startedRide();
        assertEquals("OK", runAction(24, new Bundle()).getString("resultCode"));
        // Once the booking is started, action 24 leaves two shared-key rows.
        assertEquals(2, count(CarControlContract.KEYSHARED_URI, null));
        Bundle share = new Bundle();
        share.putString("phoneNumber", "+37760000002");
        share.putString("authorization", "true");
        share.putString("dateLimit", date(3600));
        share.putInt("mileageLimit", 50);
        assertEquals("OK", runAction(16, share).getString("resultCode"));
        // Action 17 answers NO_SHARED_KEY_FOUND at this point but OK after action 25 registers the
        // second account, after which three shared-key rows carry a vehicle VIN.
        assertEquals("NO_SHARED_KEY_FOUND", runAction(17, new Bundle()).getString("resultCode"));

        Bundle register = new Bundle();
        register.putString("username", "bruno@example.com");
        register.putString("password", "secret");
        register.putString("gcm_regid", "reg-1");
        assertEquals("OK", runAction(25, register).getString("resultCode"));
        assertEquals("Bruno", text(CarControlContract.CUSTOMERINFO_URI, "customerInfo_firstname", null));
        assertEquals("OK", runAction(17, new Bundle()).getString("resultCode"));
        assertEquals(3, count(CarControlContract.KEYSHARED_URI, "sharedkeys_vehicleVIN IS NOT NULL"));
    }

    @Test
    public void aWrongPasswordHeaderIsRefused() {
        // Built directly against SekorManager.MOBILE_WS_URL rather than through the service, so
        // only the adapter's return code and the store are checked.
        SekorAPI api = new RestAdapter.Builder().setClient(new OkClient()).setEndpoint(SekorManager.MOBILE_WS_URL).build()
                .create(SekorAPI.class);
        CustomerRestAdapter adapter = new CustomerRestAdapter(app, new Intent(), new Bundle());
        // The third argument is a password header that does not match, so the call ends with the
        // authentication exception code and no customer row is stored.
        adapter.sendAction(api, sdk.getUUID(app), "not the hash");
        assertEquals(SekorWSConsts.RETURNCODE_AUTHENTEXCEPTION, adapter.getReturnCode());
        assertEquals(0, count(CarControlContract.CUSTOMERINFO_URI, null));
    }

    @Test
    public void withoutNetworkTheAnswerIsNoConnection() {
        // With no active network, both a read job and a start answer NO_CONNECTION.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.doGetParkings(app);
        runWebService();
        assertEquals("DO_GET_PARKINGS/NO_CONNECTION", lastResult());
        sdk.doStartBooking(app, "1");
        runWebService();
        assertEquals("DO_START_BOOKING/NO_CONNECTION", lastResult());
    }
}
