/*
 * Runs a booked ride through its steps under Robolectric: the @Before method signs a user in
 * through UserTask, saves them in Session, opens ActivityHome, books the nearest car and waits for
 * the ride panel, so every test begins with a booked ride. Bluetooth is made available and
 * AsyncTask work runs inline, so clicks take effect at once. Time in the ride flow moves only
 * through run(), which passes milliseconds to ServiceDriver, and the CarBox made by startWithBox
 * holds the lock, engine, position and range state the tests change and check. Dialog text,
 * started intents and toasts are the observed results.
 */
package ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeemonaco.R;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.service.ServiceDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.CarBox;
import unnamed.ApiClient;
import unnamed.LocationPoint;
import unnamed.RideCancelReason;
import unnamed.Session;
import unnamed.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ride from the car map: start, pause, restart, end and the damage declaration, against the
 * stand-in server and car box.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest extends AppTestBase {
    /**
     * Vehicle identifier shared by the CarBox, server.provision, rideAction and the issue calls,
     * so all of them refer to the same car.
     */
    private static final String CAR = "VF1AG000000000001";
    private ServiceDriver driver;
    private ActivityHome home;
    /**
     * Stays null until startWithBox runs, so only tests that call it may touch box.
     */
    private CarBox box;
    private User user;

    @Before
    public void bookACar() throws Exception {
        // AsyncTasks run on the calling thread, so loader and task results are in place before the
        // next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Permissions, the LE feature and an enabled adapter are all set before the driver and
        // activity exist, so the ride's Bluetooth steps are not stopped by any of them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        driver = new ServiceDriver(app);
        // The user is signed in with SekorManager's UUID for this app and saved to Session before
        // the activity starts, so the home screen finds a session without the login screen.
        user = ((ApiClient.Response<User>) new unnamed.UserTask(app, "bruno@example.com", "secret",
                SekorManager.getInstance().getUUID(app)).loadInBackground()).data;
        Session.saveUser(app, user);
        home = start(ActivityHome.class);
        final unnamed.CarMapFragment map = (unnamed.CarMapFragment) home.getSupportFragmentManager().findFragmentByTag("content");
        // The three fleet markers must be on the map before the nearest-car button is tapped; then
        // the car is booked and the ride panel awaited.
        waitFor(() -> unnamed.TestAccess.markerCount(map) == 3);
        home.findViewById(R.id.button_near_vehicule).performClick();
        click(R.id.button_ride);
        waitFor(() -> visible(R.id.sliding_content_ride));
    }

    private boolean visible(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    /**
     * Time in the ride flow advances only through driver.drive, so each count passed here is how
     * long a step is given before its result is checked.
     */
    private void run(int millis) throws Exception {
        driver.drive(millis);
    }

    private void startWithBox() throws Exception {
        // The box exists before start is tapped but is provisioned on the server only after 300
        // ms; another 4000 ms are then given for the connection, which must end on the in-progress
        // panel.
        box = new CarBox(CAR, "00:11:22:33:AA:BB", 43.7352, 7.4218);
        click(R.id.button_start);
        run(300);
        server.provision(box, CAR);
        run(4000);
        assertTrue(visible(R.id.sliding_content_ride_inprogress));
    }

    private String dialogMessage() {
        // Fails the test if the latest dialog is not showing; otherwise returns the text of its
        // standard message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the valid action of the action bar, found by its text. */
    private static void tapValid(Activity activity) {
        // Pending main-looper tasks run first so the action bar reflects any menu change queued
        // before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View valid = find(activity.getWindow().getDecorView(), activity.getString(R.string.valid));
        assertNotNull("the valid action is shown", valid);
        valid.performClick();
    }

    /**
     * Depth-first search for the first shown Button whose text equals the given one, returning
     * null when none matches; a view that is not shown never matches, since isShown also checks
     * its ancestors.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Motor state as SekorManager reports it; the restart test expects 1 once the engine runs
     * again.
     */
    private int motor() {
        return SekorManager.getInstance().getVehicleMotorState(app);
    }

    @Test
    public void startDownloadsTheKeyAndTheCarConnects() throws Exception {
        startWithBox();
        assertEquals("Zoé blanche", ((TextView) home.findViewById(R.id.label_ride_inprogress)).getText().toString());
        assertTrue(SekorManager.getInstance().isConnectedToVehicle(app));
        assertFalse("the connection dialog is gone", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStartRefusedShowsTheError() throws Exception {
        // The booking is cancelled on the server without the activity seeing it, so the start
        // request that follows is refused and the start error dialog shows.
        ApiClient.rideAction(app, user.email, user.token, RideCancelReason.CANCEL, Session.getUser().rideInProgress.id, CAR);
        click(R.id.button_start);
        run(300);
        assertEquals(home.getString(R.string.ride_startRide_error), dialogMessage());
    }

    @Test
    public void pauseLocksAndStopsThenRestartOpensAndStarts() throws Exception {
        startWithBox();
        // Pause must lock the doors, stop the engine and show the restart button within 600 ms;
        // restart must undo both.
        click(R.id.button_pause);
        run(600);
        assertTrue(box.doorsLocked);
        assertFalse(box.engineRunning);
        assertTrue("paused", visible(R.id.button_restart));
        click(R.id.button_restart);
        run(600);
        assertFalse(box.doorsLocked);
        assertTrue(box.engineRunning);
        assertEquals(1, motor());
    }

    @Test
    public void theEndWaitsForTheMotorThenOpensTheEndOfRideScreen() throws Exception {
        startWithBox();
        click(R.id.button_restart);
        run(600);
        // With the engine running, ending the ride is held back by a dialog asking to stop the
        // motor; after it is closed, the ride is paused to stop the engine and the end is tried
        // again.
        click(R.id.button_endride);
        assertEquals(home.getString(R.string.dialog_stop_motor), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(R.id.button_pause);
        run(600);
        // The ride id is read before the end so it can be compared with the extra_ride_id the end
        // screen receives.
        int ride = Session.getUser().rideInProgress.id;
        click(R.id.button_endride);
        run(1500);
        Intent end = shadowOf(home).getNextStartedActivity();
        // Other activities may have been started first, so intents are drained until
        // ActivityEndRide is found or none are left.
        while (end != null && !ActivityEndRide.class.getName().equals(end.getComponent().getClassName())) {
            end = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(end);
        assertEquals("end", end.getStringExtra("extra_ride_status"));
        assertEquals(ride, end.getIntExtra("extra_ride_id", 0));
        assertTrue(visible(R.id.sliding_content_home));
    }

    @Test
    public void anEndOutOfTheServiceAreaIsRefused() throws Exception {
        startWithBox();
        // Moving the box to coordinates the server treats as outside the service area makes the
        // end refused, and the in-progress panel stays.
        box.latitude = 48.8566;
        box.longitude = 2.3522;
        click(R.id.button_pause);
        run(600);
        click(R.id.button_endride);
        run(1500);
        assertEquals("The car is out of the service area", dialogMessage());
        assertTrue(visible(R.id.sliding_content_ride_inprogress));
    }

    @Test
    public void noBoxFoundOffersToRetryOrToEnd() throws Exception {
        // No box is provisioned, so after 16000 ms the connection gives up with the
        // unable-to-connect dialog; its negative button ends the ride and the home panel returns.
        click(R.id.button_start);
        run(16000);
        assertEquals(home.getString(R.string.ble_unable_to_connect), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(1500);
        assertTrue(visible(R.id.sliding_content_home));
    }

    @Test
    public void outOfRangeOffersToRetryTheStart() throws Exception {
        startWithBox();
        // The box reports the phone out of range during restart; range is restored before the
        // positive button retries, and the engine then starts.
        box.phoneOutOfRange = true;
        click(R.id.button_restart);
        run(600);
        assertEquals(home.getString(R.string.out_of_range), dialogMessage());
        box.phoneOutOfRange = false;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(600);
        assertTrue(box.engineRunning);
    }

    @Test
    public void networkAndServerErrorsAreShown() throws Exception {
        startWithBox();
        click(R.id.button_pause);
        run(600);
        // Stopping the server makes the end request fail with the network error; the broadcast on
        // SekorManager.ACTION_RECEIVER with resultMethod DO_END_BOOKING and resultCode
        // SEKOR_SERVER_DOWN must then show the server-down message.
        server.stop();
        click(R.id.button_endride);
        run(1500);
        assertEquals(home.getString(R.string.default_network_error), dialogMessage());

        Bundle down = new Bundle();
        down.putString("resultMethod", "DO_END_BOOKING");
        down.putString("resultCode", "SEKOR_SERVER_DOWN");
        home.sendBroadcast(new Intent(SekorManager.ACTION_RECEIVER).setPackage(home.getPackageName()).putExtra("resultData", down));
        run(100);
        assertEquals(home.getString(R.string.default_server_down), dialogMessage());
        // The stopped server is replaced by a running one before the test ends, so anything that
        // uses server afterwards finds it started.
        server = new standin.FleetServer().start();
    }

    @Test
    public void aDamageIsPlacedCommentedAndSentThenASendCanFail() throws Exception {
        // Only start is tapped and no box is provisioned, so the ride is still at its beginning
        // and the issue screen opens with status "beg".
        click(R.id.button_start);
        run(300);
        click(R.id.button_issue);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("beg", open.getStringExtra("extra_ride_status"));
        // The started intent is replayed into a real ActivityDeclarIssue, and its view pager must
        // have children before its button can be found.
        final ActivityDeclarIssue declare = Robolectric.buildActivity(ActivityDeclarIssue.class, open).setup().get();
        waitFor(() -> ((ViewPager) declare.findViewById(R.id.viewpager)).getChildCount() > 0);

        declare.findViewById(R.id.viewpager).findViewById(R.id.button).performClick();
        // The zoom screen is launched for a result; it is built from that intent, a damage is
        // placed and commented in CommentDialogFragment, and the zoom must then finish.
        Intent zoomIntent = shadowOf(declare).getNextStartedActivityForResult().intent;
        ActivityDeclarIssueZoom zoom = Robolectric.buildActivity(ActivityDeclarIssueZoom.class, zoomIntent).setup().get();
        zoom.findViewById(R.id.button).performClick();
        run(100);
        Dialog comment = ((android.support.v4.app.DialogFragment) zoom.getSupportFragmentManager()
                .findFragmentByTag("CommentDialogFragment")).getDialog();
        ((EditText) comment.findViewById(R.id.text)).setText("Scratch on the bumper");
        comment.findViewById(R.id.button).performClick();
        assertTrue(zoom.isFinishing());
        // The zoom result is handed back by hand, which must set carIssue and check the first list
        // row.
        shadowOf(declare).receiveResult(zoomIntent, Activity.RESULT_OK, shadowOf(zoom).getResultIntent());
        assertNotNull(declare.carIssue);
        assertEquals(0, ((ListView) declare.findViewById(R.id.viewpager).findViewById(R.id.list)).getCheckedItemPosition());

        // Sending the declaration finishes the screen with the sent toast, and the server then
        // returns the comment as typeStr of the car's first issue.
        tapValid(declare);
        waitFor(() -> declare.isFinishing());
        assertEquals(declare.getString(R.string.issues_sended), ShadowToast.getTextOfLatestToast());
        ArrayList<LocationPoint> issues = ApiClient.fetchIssues(app, user.email, user.token, CAR).data;
        assertEquals("Scratch on the bumper", issues.get(0).typeStr);

        // An end screen built from extras with ride id 999 is given the saved issue; the send must
        // fail with the generic error toast while the screen stays open.
        final ActivityEndRide end = Robolectric.buildActivity(ActivityEndRide.class, new Intent(app, ActivityEndRide.class)
                .putExtra("extra_car_vin", CAR).putExtra("extra_ride_id", 999).putExtra("extra_ride_status", "end")).setup().get();
        waitFor(() -> ((ViewPager) end.findViewById(R.id.viewpager)).getChildCount() > 0);
        end.carIssue = issues.get(0);
        // The menu is rebuilt after carIssue is set, so tapValid searches the updated action bar.
        end.supportInvalidateOptionsMenu();
        tapValid(end);
        waitFor(() -> end.getString(R.string.default_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("a send that fails keeps the screen", end.isFinishing());
    }
}
