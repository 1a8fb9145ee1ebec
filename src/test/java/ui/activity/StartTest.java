/*
 * Covers the entry screens under Robolectric: the splash screen's location permission check and
 * its routing to login or home, and the login screen's sign-in, wrong-password and lost-password
 * paths. Results are read from the intents the application recorded as started, pulled one at a
 * time through next().
 */
package ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mobeemonaco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app: splash routing, sign-in and lost password.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Each call removes the oldest recorded started intent, so consecutive calls walk the queue
     * and null means it is empty.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashAsksForTheLocationThenRoutesBySession() {
        // With location denied, the splash only starts the permission request intent and nothing
        // after it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivitySplashscreen splash = start(ActivitySplashscreen.class);
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        assertNull("no screen opens without the permission", next());

        // Fine location alone is enough to route: without a saved session the splash opens the
        // login, and after signIn it opens home.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(ActivitySplashscreen.class);
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());

        signIn("bruno@example.com");
        start(ActivitySplashscreen.class);
        assertEquals(ActivityHome.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void signInOpensHomeAndAWrongPasswordShowsTheError() throws Exception {
        final ActivityLogin login = start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.email)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.button).performClick();
        // A wrong password shows a dialog and signs nobody in; the same screen is then reused with
        // the correct password.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.button).performClick();
        // Success sets the session user, starts ActivityHome and finishes the login activity.
        waitFor(() -> Session.hasUser());
        assertEquals("alice@example.com", Session.getUser().email);
        assertEquals(ActivityHome.class.getName(), next().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void lostPasswordMailsANewOne() throws Exception {
        ActivityLogin login = start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.email)).setText("chloe@example.com");
        login.findViewById(R.id.lost_password).performClick();
        // The lost-password request must end with the mail-sent toast and the progress view hidden
        // again.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.login_password_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
    }
}
