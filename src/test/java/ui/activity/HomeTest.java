/*
 * Drives ActivityHome under Robolectric against the test server from AppTestBase: each test signs
 * a user in, opens the activity through home(), then reads the drawer, the content fragment,
 * Session and the server. home() does not return until the drawer list has an adapter and Session
 * holds a user, so drawerList and content always find filled views afterwards. The car map test
 * starts a second home activity during a booking to check that the booked state is shown again,
 * then cancels on the first one.
 */
package ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeemonaco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ui.fragment.FragmentDrawer;
import unnamed.CarMapFragment;
import unnamed.ContactFragment;
import unnamed.DrawerItem;
import unnamed.AccountLoader;
import unnamed.Session;
import unnamed.TestAccess;
import unnamed.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: session restore, drawer, photo, logout and the car map.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Starting the activity is not enough, since the drawer adapter and the session user arrive
     * later; waiting for both lets every caller use the list and Session.getUser() straight away.
     */
    private ActivityHome home() throws Exception {
        final ActivityHome home = start(ActivityHome.class);
        waitFor(() -> drawerList(home).getAdapter() != null && Session.hasUser());
        return home;
    }

    private static ListView drawerList(Activity home) {
        return (ListView) home.findViewById(R.id.list);
    }

    /**
     * The main content fragment is registered under the tag "content", and the tests tell which
     * drawer item is active by that fragment's class.
     */
    private static Fragment content(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentByTag("content");
    }

    @Test
    public void theSavedSessionIsRestoredOrTheReconnectDialogShows() throws Exception {
        // Clearing the session with TestAccess.resetSession between signIn and home() means the
        // first name checked below has to come from the activity's own restore.
        signIn("alice@example.com");
        TestAccess.resetSession();
        home();
        assertEquals("Alice", Session.getUser().firstname);

        TestAccess.resetSession();
        // With the server stopped the restore cannot succeed, so the test waits for a showing
        // dialog instead and checks that no user was set.
        server.stop();
        start(ActivityHome.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Session.hasUser());
    }

    @Test
    public void theDrawerListsTheBadgesOnlyForTheAccountOwner() throws Exception {
        signIn("bruno@example.com");
        ListView list = drawerList(home());
        // The adapter count includes header and footer views, so both are subtracted to count real
        // drawer items: 3 for this user and 4 for the account owner.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        signIn("alice@example.com");
        list = drawerList(home());
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void selectingADrawerItemSwapsTheContent() throws Exception {
        signIn("bruno@example.com");
        ActivityHome home = home();
        assertTrue(content(home) instanceof CarMapFragment);
        ListView list = drawerList(home);
        // Adapter positions count the headers first, so the third drawer item sits at
        // getHeaderViewsCount() + 2; checking its className first makes sure the click targets the
        // contact entry.
        int contact = list.getHeaderViewsCount() + 2;
        assertEquals(ContactFragment.class.getName(), ((DrawerItem) list.getAdapter().getItem(contact)).className);
        list.performItemClick(list.getChildAt(contact), contact, contact);
        // executePendingTransactions runs any committed fragment transaction now, so the "content"
        // tag already points at the new fragment when it is checked.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(content(home) instanceof ContactFragment);
    }

    @Test
    public void aPhotoTakenFromTheDrawerHeaderBecomesTheUserPhoto() throws Exception {
        signIn("bruno@example.com");
        ActivityHome home = home();
        FragmentDrawer drawer = (FragmentDrawer) home.getSupportFragmentManager().findFragmentById(R.id.drawer);
        // The camera result is built by hand: a 16 by 16 bitmap under the "data" extra, with
        // request code 1234 and RESULT_OK, is passed straight to the drawer fragment.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        drawer.onActivityResult(1234, Activity.RESULT_OK, result);
        // The upload finishes later, so the test waits for photoUrl to be set and then checks that
        // it starts with the test server's URL.
        waitFor(() -> Session.getUser().photoUrl != null);
        assertTrue(Session.getUser().photoUrl.startsWith(server.url()));
    }

    @Test
    public void logoutGoesBackToSignIn() throws Exception {
        signIn("bruno@example.com");
        ActivityHome home = home();
        ListView list = drawerList(home);
        // The footer is the last child of the drawer list, and its button is the logout control.
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.findViewById(R.id.button).performClick();
        assertFalse(Session.hasUser());
        Intent next;
        // Other activities may have been started before the login one, so started intents are
        // drained until ActivityLogin appears or the queue is empty, in which case next is null
        // and the assertion fails.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !ActivityLogin.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }

    @Test
    public void theCarMapShowsTheFleetSelectsTheNearestCarBooksAndCancels() throws Exception {
        final User user = signIn("bruno@example.com");
        final ActivityHome home = home();
        final CarMapFragment map = (CarMapFragment) content(home);
        // The map must show three markers before the nearest-car button is used.
        waitFor(() -> TestAccess.markerCount(map) == 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_near_vehicule).getVisibility());

        home.findViewById(R.id.button_near_vehicule).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.slidingLayer).getVisibility());
        assertEquals("Zoé blanche", ((TextView) home.findViewById(R.id.label_home)).getText().toString());

        // Booking switches to the ride panel, the time field must show a clock time whose hour is
        // 14 or 15, and the server fleet drops to one vehicle because the booked car leaves it.
        home.findViewById(R.id.button_ride).performClick();
        waitFor(() -> home.findViewById(R.id.sliding_content_ride).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) home.findViewById(R.id.time)).getText().toString().matches("1[45]:\\d\\d"));
        assertEquals(1, new AccountLoader(app, user.email, user.token).loadInBackground().data.vehicles.size());
        // A second activity opened during the booking must show the ride panel again and keep the
        // nearest-car button hidden.
        final ActivityHome restored = home();
        waitFor(() -> restored.findViewById(R.id.sliding_content_ride).getVisibility() == View.VISIBLE);
        assertEquals("no nearest car during a booking", View.GONE, restored.findViewById(R.id.button_near_vehicule).getVisibility());

        // Cancelling on the first activity brings back the home panel, clears rideInProgress and
        // returns the car, so the fleet count goes from 1 back to 2.
        home.findViewById(R.id.button_cancel).performClick();
        waitFor(() -> home.findViewById(R.id.sliding_content_home).getVisibility() == View.VISIBLE);
        assertEquals(null, Session.getUser().rideInProgress);
        assertEquals(2, new AccountLoader(app, user.email, user.token).loadInBackground().data.vehicles.size());
    }
}
