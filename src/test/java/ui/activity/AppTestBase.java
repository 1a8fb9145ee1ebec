/*
 * Base for app screen tests. Before each test it resets the session, starts a FleetServer, points
 * fleet.api.url at it, grants both location permissions and sets a last known GPS fix near Monaco
 * at 43.7350, 7.4210. After each test the server stops and the property is cleared. Subclasses
 * sign in through UserTask with the session saved, launch fully set-up activities, and use waitFor
 * to pump the main looper while loaders answer on background threads.
 */
package ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.FleetServer;
import unnamed.ApiClient;
import unnamed.Session;
import unnamed.TestAccess;
import unnamed.User;
import unnamed.UserTask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend, grants the location permission and puts the phone in Monaco.
 */
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected FleetServer server;

    @Before
    public void startServer() throws Exception {
        TestAccess.resetSession();
        server = new FleetServer().start();
        System.setProperty("fleet.api.url", server.url());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.7350);
        here.setLongitude(7.4210);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("fleet.api.url");
    }

    /** Runs the main looper until the condition holds; the loaders answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms each, about 5 seconds, before the final check fails the
        // test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle delivers whatever a loader posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Signs in through the app's task and keeps the session, as the sign-in screen does. */
    @SuppressWarnings("unchecked")
    protected User signIn(String email) {
        // The fixed string "uuid" is the device identifier; saving the user lets screens find it
        // through Session.
        User user = ((ApiClient.Response<User>) new UserTask(app, email, "secret", "uuid").loadInBackground()).data;
        Session.saveUser(app, user);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return controller.setup().get();
    }
}
