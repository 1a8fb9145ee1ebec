/*
 * Base for Robolectric tests of the SDK. Before each test it reports Bluetooth LE as present,
 * starts a FleetServer, points the fleet.api.url property at it and signs a user in through
 * UserTask. The ServiceDriver's otherServices list and running map are shared with subclasses, and
 * the driver runs the services the SDK starts. After each test every service it created is
 * destroyed and the server is stopped. Helpers book a ride for CAR, read the newest result
 * broadcast, and count or read rows through the content resolver.
 */
package com.solraria.car.control.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.solraria.car.control.SekorManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

import standin.FleetServer;
import unnamed.ApiClient;
import unnamed.Ride;
import unnamed.User;
import unnamed.UserTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in phone with Bluetooth LE and the stand-in server; runs the services the SDK starts
 * as the system would.
 */
@SuppressWarnings("unchecked")
public abstract class SdkTestBase {
    /**
     * VIN of the vehicle that book() reserves; tests also compare it with stored and sent vehicle
     * data.
     */
    protected static final String CAR = "VF1AG000000000001";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SekorManager sdk = SekorManager.getInstance();
    protected final ServiceDriver driver = new ServiceDriver(app);
    /** Services other than the web service, as started, and those created here. */
    protected final List<Intent> otherServices = driver.otherServices;
    /**
     * Services created by drive, one controller per class, reused for later intents to the same
     * class.
     */
    protected final Map<Class<?>, ServiceController<? extends Service>> running = driver.running;
    protected FleetServer server;
    protected User user;

    @Before
    public void signIn() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        server = new FleetServer().start();
        System.setProperty("fleet.api.url", server.url());
        // Runs the loader synchronously on the test thread and keeps only the response's data; the
        // device id passed is the SDK's UUID for this app.
        user = ((ApiClient.Response<User>) new UserTask(app, "alice@example.com", "secret", sdk.getUUID(app)).loadInBackground()).data;
    }

    @After
    public void stopServer() {
        // Destroys every service that drive created and empties running, so no service carries
        // over into the next test.
        driver.destroyAll();
        server.stop();
    }

    protected Ride book() {
        // Fetches the CAR vehicle first, then a ride for that vehicle, both with the signed-in
        // user's email and token.
        return ApiClient.fetchRide(app, user.email, user.token, ApiClient.fetchVehicle(app, user.email, user.token, CAR).data).data;
    }

    protected void runWebService() {
        driver.runWebService();
    }

    protected void drive(int millis) throws Exception {
        driver.drive(millis);
    }

    /** @return the result of the last app broadcast, as "METHOD/CODE" */
    protected String lastResult() {
        Bundle data = lastResultData();
        // Joins method and code with a slash, for example DO_START_BOOKING/OK; returns null when
        // no result broadcast has been sent.
        return data == null ? null : data.getString("resultMethod") + "/" + data.getString("resultCode");
    }

    protected Bundle lastResultData() {
        return lastResultData(null);
    }

    /** @return the last app broadcast's result for the method, or for any method when null */
    protected Bundle lastResultData(String method) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks back from the newest broadcast, so the most recent match wins; the action is
        // compared before the bundle is read.
        for (int i = sent.size() - 1; i >= 0; i--) {
            Bundle data = sent.get(i).getBundleExtra("resultData");
            if (SekorManager.ACTION_RECEIVER.equals(sent.get(i).getAction())
                    && (method == null || method.equals(data.getString("resultMethod")))) {
                return data;
            }
        }
        return null;
    }

    protected int count(Uri uri, String where, String... args) {
        try (Cursor c = app.getContentResolver().query(uri, null, where, args, null)) {
            // Counts every matching row; a null where clause counts the whole table.
            return c.getCount();
        }
    }

    protected String text(Uri uri, String column, String where, String... args) {
        try (Cursor c = app.getContentResolver().query(uri, null, where, args, null)) {
            // Reads only the first row the provider returns, so with several matches the result
            // depends on its row order.
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }
}
