/*
 * Calls each API loader and task directly with loadInBackground against a FleetServer started
 * before every test and stopped after it. The server URL reaches the client through the
 * fleet.api.url system property, and AsyncTask work runs inline. Helpers chain what a booking
 * needs: signIn returns a user with its token, book resolves the VIN and reserves the car,
 * rideAction sends a start, cancel or close; tests then read the server's state back through other
 * loaders.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's API jobs, each through the loader or task the app uses, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ApiClientTest {
    private static final String ALICE = "alice@example.com";
    private static final String FREE_CAR = "VF1AG000000000001";
    private final Context context = RuntimeEnvironment.getApplication();
    private FleetServer server;

    @Before
    public void startServer() throws Exception {
        server = new FleetServer().start();
        // Set before any request so the client talks to this test's server, and cleared after it
        // so a test that changes it cannot leak into the next one.
        System.setProperty("fleet.api.url", server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("fleet.api.url");
    }

    /**
     * Fails the test with the response text if sign-in is refused, so callers always get a user
     * with a token.
     */
    private User signIn(String email) {
        ApiClient.Response<User> response = (ApiClient.Response<User>) new UserTask(context, email, "secret", "uuid-1").loadInBackground();
        assertTrue(response.toString(), response.success);
        return response.data;
    }

    /**
     * Booking takes two calls: ProfileLoader turns the VIN into a Vehicle, and ItemLoader books
     * that vehicle and returns the Ride.
     */
    private Ride book(User user, String vin) throws Exception {
        Vehicle vehicle = new ProfileLoader(context, user.email, user.token, vin).loadInBackground().data;
        return new ItemLoader(context, user.email, user.token, vehicle).loadInBackground().data;
    }

    /**
     * Only the success flag is kept; action is one of the RideCancelReason constants.
     */
    private boolean rideAction(User user, int action, Ride ride) {
        return ((ApiClient.Response<Void>) new RideActionTask(context, user.email, user.token, action, ride.id, ride.vehicle.vin)
                .loadInBackground()).success;
    }

    @Test
    public void signInThenRestoreTheUserFromEmailAndToken() {
        User user = signIn(ALICE);
        // Role and card id come from the sign-in reply; a later UserTask with email and token only
        // restores the same user, while a wrong password gets 401.
        assertEquals(User.UserRole.Admin, user.role);
        assertEquals("04A1B2C3", user.identification.cardId);

        ApiClient.Response<User> restored = (ApiClient.Response<User>) new UserTask(context, ALICE, user.token).loadInBackground();
        assertTrue(restored.success);
        assertEquals("Alice Martin", restored.data.getDisplayName(" "));

        ApiClient.Response<User> refused = (ApiClient.Response<User>) new UserTask(context, ALICE, "wrong", "uuid-1").loadInBackground();
        assertFalse(refused.success);
        assertEquals(401, refused.errorCode);
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() {
        User user = signIn(ALICE);
        Session.saveUser(context, user);
        // Logout clears the session user and the saved token but keeps the saved email, and the
        // server then answers the old token with 401.
        Session.logout(context);

        assertFalse(Session.hasUser());
        assertNull(Session.getSavedToken(context));
        assertEquals(ALICE, Session.getSavedEmail(context));
        assertEquals(401, ((ApiClient.Response<User>) new UserTask(context, ALICE, user.token).loadInBackground()).errorCode);
    }

    @Test
    public void lostPasswordKnowsOnlyAccountEmails() {
        // Only an email that belongs to an account gets a success.
        assertTrue(new KeyLoader(context, ALICE).loadInBackground().success);
        assertFalse(new KeyLoader(context, "nobody@example.com").loadInBackground().success);
    }

    @Test
    public void bookingTakesTheCarOutOfTheFleetAndCancellingFreesIt() throws Exception {
        User user = signIn(ALICE);
        Fleet fleet = new AccountLoader(context, user.email, user.token).loadInBackground().data;
        // Before booking the fleet lists 2 cars and the first parking 1; after booking the car is
        // gone from the fleet and a fresh sign-in carries the ride as rideInProgress, and a client
        // cancel undoes both.
        assertEquals(2, fleet.vehicles.size());
        assertEquals(1, fleet.parkings.get(0).vehicles.size());

        Ride ride = book(user, FREE_CAR);
        assertEquals(Ride.RideStatus.Booked, ride.status);
        assertTrue(ride.startBeforeTime > ride.serverTime);
        assertFalse(new AccountLoader(context, user.email, user.token).loadInBackground().data.vehicles.contains(ride.vehicle));
        assertEquals(ride.id, signIn(ALICE).rideInProgress.id);

        assertTrue(rideAction(user, RideCancelReason.CLIENT_CANCEL, ride));
        assertTrue(new AccountLoader(context, user.email, user.token).loadInBackground().data.vehicles.contains(ride.vehicle));
        assertNull(signIn(ALICE).rideInProgress);
    }

    @Test
    public void aRideStartsClosesAndShowsInTheHistory() throws Exception {
        User user = signIn(ALICE);
        Ride ride = book(user, FREE_CAR);
        // A booked ride has to be started before it can be closed, so closing it first is refused.
        assertFalse("a booked ride can't be closed", rideAction(user, RideCancelReason.CLOSE, ride));
        assertTrue(rideAction(user, RideCancelReason.START, ride));
        assertEquals(Ride.RideStatus.InProgress,
                new ProfileLoader(context, user.email, user.token, FREE_CAR).loadInBackground().data.rideInProgress.status);
        assertTrue(rideAction(user, RideCancelReason.CLOSE, ride));

        ApiClient.Response<RideHistory> history = (ApiClient.Response<RideHistory>)
                new RideListTask(context, user.email, user.token, 0, 0).loadInBackground();
        assertEquals(1, history.data.billedRideCount);
        assertEquals(Ride.RideStatus.Closed, history.data.data.get(0).status);
        assertEquals(0.25, history.data.periods.get(0).amount, 0.001);
        int period = history.data.periods.get(0).id;
        assertEquals(1, ((ApiClient.Response<RideHistory>) new RideListTask(context, user.email, user.token, 1, period)
                .loadInBackground()).data.data.size());
        assertEquals(0, ((ApiClient.Response<RideHistory>) new RideListTask(context, user.email, user.token, 2, 0)
                .loadInBackground()).data.data.size());
    }

    @Test
    public void issuesAreSentForTheRideAndListedForTheCar() throws Exception {
        User user = signIn(ALICE);
        Ride ride = book(user, FREE_CAR);
        // The issue is sent with side 'rear' and image_x 12.5 and read back as ViewSide.Back with
        // imageX 13, so the round trip maps the side name and ends on 13.
        LocationPoint issue = new LocationPoint(new JSONObject("{side:'rear', image_x:12.5, image_y:40.2, type_str:'Scratch'}"));
        assertTrue(new PagedLoader(context, user.email, user.token, FREE_CAR, ride.id, "beg", issue).loadInBackground().success);

        ArrayList<LocationPoint> issues = new SearchResultsLoader(context, user.email, user.token, FREE_CAR).loadInBackground().data;
        assertEquals(1, issues.size());
        assertEquals(ViewSide.Back, issues.get(0).side);
        assertEquals(13, issues.get(0).imageX, 0);
        assertEquals("Scratch", issues.get(0).typeStr);
    }

    @Test
    public void theOwnerManagesTheBadges() {
        User owner = signIn(ALICE);
        // The owner sees 3 badges; FlaggedLoader, LinkIdentificationTask and TokenLoader then
        // change badges 3 and 2, after which the third is active and linked to a user, the second
        // is inactive and cannot be turned on again, and a non-owner cannot list badges at all.
        assertEquals(3, new CarListLoader(context, owner.email, owner.token).loadInBackground().data.size());
        assertTrue(new FlaggedLoader(context, owner.email, owner.token, 3, true).loadInBackground().success);
        assertTrue(((ApiClient.Response<Void>) new LinkIdentificationTask(context, owner.email, owner.token, 3, 3, true)
                .loadInBackground()).success);
        assertTrue(new TokenLoader(context, owner.email, owner.token, 2).loadInBackground().success);

        ArrayList<AccountInfo> badges = new CarListLoader(context, owner.email, owner.token).loadInBackground().data;
        assertTrue(badges.get(2).isActive);
        assertEquals("Chloé Durand", badges.get(2).user.getDisplayName(" "));
        assertFalse("a lost badge is inactive", badges.get(1).isActive);
        assertFalse("a lost badge stays off", new FlaggedLoader(context, owner.email, owner.token, 2, true).loadInBackground().success);

        User member = signIn("bruno@example.com");
        assertFalse(new CarListLoader(context, member.email, member.token).loadInBackground().success);
    }

    @Test
    public void accountUsersAreListedForTheirAccount() {
        User owner = signIn(ALICE);
        // The owner's account lists three users, and getDisplayName joins first and last name with
        // the separator given.
        ArrayList<Person> users = new NotificationListLoader(context, owner.email, owner.token).loadInBackground().data;
        assertEquals(3, users.size());
        assertEquals("Chloé Durand", users.get(2).getDisplayName(" "));
    }

    @Test
    public void ticketSubjectsComeFromTheCacheWithinAnHourThenATicketIsSent() {
        User user = signIn(ALICE);
        // The first subject list comes from the server and the second, asked for right after, from
        // the cache; a ticket is accepted for a listed subject id and refused for id "42", which
        // is not listed.
        ApiClient.Response<ArrayList<Choice>> first = new ReviewListLoader(context, user.email, user.token).loadInBackground();
        assertFalse(first.fromCache);
        ApiClient.Response<ArrayList<Choice>> second = new ReviewListLoader(context, user.email, user.token).loadInBackground();
        assertTrue(second.fromCache);
        assertEquals("Billing", second.data.get(1).label);

        assertTrue(new FilteredLoader(context, user.email, user.token, second.data.get(1).id, "Wrong amount").loadInBackground().success);
        assertFalse(new FilteredLoader(context, user.email, user.token, "42", "No such subject").loadInBackground().success);
    }

    @Test
    public void uploadedPictureBecomesTheUserPhoto() {
        User user = signIn(ALICE);
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The upload returns a URL that the next sign-in reports as photoUrl and that can be
        // fetched again.
        ApiClient.Response<String> response = (ApiClient.Response<String>)
                new UploadPictureTask(context, user.email, user.token, image).loadInBackground();
        assertTrue(response.success);
        assertEquals(response.data, signIn(ALICE).photoUrl);
        assertNotNull(HttpHelper.httpGet(response.data));
    }

    @Test
    public void a401LogsOut() {
        User user = signIn(ALICE);
        Session.saveUser(context, user);
        // A 401 on any request clears the session user and the saved token, not only an explicit
        // logout.
        ApiClient.Response<Fleet> response = new AccountLoader(context, ALICE, "expired").loadInBackground();
        assertEquals(401, response.errorCode);
        assertFalse(Session.hasUser());
        assertNull(Session.getSavedToken(context));
    }

    @Test
    public void aReplyThatIsNotJsonIsAFailure() throws Exception {
        // A plain HTTP server on a free local port answers every path with an HTML page and status
        // 200; pointing fleet.api.url at it shows that a 200 reply that is not JSON still gives
        // success false and a null json. It is stopped in finally, so its port closes even when an
        // assertion fails.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html>Maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        System.setProperty("fleet.api.url", "http://127.0.0.1:" + html.getAddress().getPort() + "/");
        try {
            ApiClient.Response<Void> response = new KeyLoader(context, ALICE).loadInBackground();
            assertFalse(response.success);
            assertNull(response.json);
        } finally {
            html.stop(0);
        }
    }
}
