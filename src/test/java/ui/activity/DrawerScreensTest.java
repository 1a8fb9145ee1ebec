/*
 * Each test signs a user in, opens ActivityHome, picks a drawer entry by position, then works the
 * screen as a user would and waits for loaders with waitFor. open adds the list's header count to
 * the position before clicking; contactForm opens the contact dialog from the content fragment and
 * waits for its subjects. Checks read both the views and the server, through ApiClient,
 * CarListLoader or ServerAccess, so changes made on screen are confirmed to reach the backend. The
 * last test follows the about menu item to ActivityAbout and checks that the pages its WebView
 * loads are served as HTML.
 */
package ui.activity;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mobeemonaco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServerAccess;
import unnamed.AccountInfo;
import unnamed.ApiClient;
import unnamed.CarListLoader;
import unnamed.Choice;
import unnamed.RideCancelReason;
import unnamed.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's screens: ride history, badges, contact and about.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends AppTestBase {

    /** Opens the home screen and the drawer item at the position, after the header. */
    private ActivityHome open(int position) throws Exception {
        final ActivityHome home = start(ActivityHome.class);
        final ListView drawer = (ListView) home.findViewById(R.id.list);
        // The drawer adapter is only set once its data arrives, so clicking earlier would find no
        // rows.
        waitFor(() -> drawer.getAdapter() != null);
        // With one header, position 2 clicks row 3; the same number is passed as position and id.
        int row = drawer.getHeaderViewsCount() + position;
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        // Runs the fragment transaction the click queued, so the new screen is attached when this
        // returns.
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    private static AlertDialog dialog() {
        // Returns the newest dialog, cast to the support AlertDialog type used by the badge menus.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rideHistoryByPeriodAndByUser() throws Exception {
        User owner = signIn("alice@example.com");
        // A ride for the first vehicle is started and then closed on the server, so the history
        // holds one finished ride.
        unnamed.Ride ride = ApiClient.fetchRide(app, owner.email, owner.token,
                ApiClient.fetchVehicle(app, owner.email, owner.token, "VF1AG000000000001").data).data;
        ApiClient.rideAction(app, owner.email, owner.token, RideCancelReason.START, ride.id, "VF1AG000000000001");
        ApiClient.rideAction(app, owner.email, owner.token, RideCancelReason.CLOSE, ride.id, "VF1AG000000000001");
        final ActivityHome home = open(1);
        final ListView rides = (ListView) home.findViewById(R.id.rides);
        waitFor(() -> rides.getAdapter() != null && rides.getAdapter().getCount() == 1);
        final Spinner periods = (Spinner) home.findViewById(R.id.spinner);
        // One period is offered for the single ride.
        assertEquals(1, periods.getAdapter().getCount());
        waitFor(() -> rides.getChildCount() == 1);
        assertTrue(rides.getChildAt(0).findViewById(R.id.start_date).isShown());
        assertTrue(rides.getChildAt(0).findViewById(R.id.text_desc_bold).isShown());

        final GridView users = (GridView) home.findViewById(R.id.users);
        // The grid shows three users; choosing the third empties both the ride list and the
        // periods, and the empty view shows.
        waitFor(() -> users.getAdapter().getCount() == 3);
        users.performItemClick(users.getChildAt(2), 2, 2);
        waitFor(() -> rides.getAdapter().getCount() == 0 && periods.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void theOwnerSwitchesLinksAndReportsBadges() throws Exception {
        User owner = signIn("alice@example.com");
        final ActivityHome home = open(2);
        final ListView badges = (ListView) home.findViewById(R.id.badges);
        // Waits for the laid-out rows as well as the adapter count, because getChildAt only
        // returns rows that are drawn.
        waitFor(() -> badges.getAdapter() != null && badges.getAdapter().getCount() == 3 && badges.getChildCount() == 3);
        // The third badge starts with the badge_notasso label.
        assertEquals(home.getString(R.string.badge_notasso), ((TextView) badges.getChildAt(2).findViewById(R.id.device)).getText().toString());

        ((Switch) badges.getChildAt(2).findViewById(R.id.switchh)).setChecked(true);
        // After the switch is turned on, a fresh loader confirms on the server that the third
        // badge became active.
        waitFor(() -> new CarListLoader(app, owner.email, owner.token).loadInBackground().data.get(2).isActive);

        badges.getChildAt(2).findViewById(R.id.container).performClick();
        // The menu of this badge offers badge_link first; choosing it opens a second list of three
        // entries, and picking the third links user id 3.
        assertEquals(home.getString(R.string.badge_link), dialog().getListView().getAdapter().getItem(0));
        dialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialog().getListView().getAdapter().getCount() == 3);
        dialog().getListView().performItemClick(null, 2, 2);
        waitFor(() -> {
            AccountInfo badge = new CarListLoader(app, owner.email, owner.token).loadInBackground().data.get(2);
            return badge.user != null && badge.user.id == 3;
        });

        waitFor(() -> badges.getChildCount() == 3);
        // The second badge's menu starts with badge_unlink; its second entry leaves the badge
        // inactive on the server.
        badges.getChildAt(1).findViewById(R.id.container).performClick();
        assertEquals(home.getString(R.string.badge_unlink), dialog().getListView().getAdapter().getItem(0));
        dialog().getListView().performItemClick(null, 1, 1);
        waitFor(() -> !new CarListLoader(app, owner.email, owner.token).loadInBackground().data.get(1).isActive);
    }

    private Dialog contactForm(ActivityHome home) throws Exception {
        // The content fragment's button opens the form, which is then found by the tag
        // ContactDialogFragment.
        home.getSupportFragmentManager().findFragmentByTag("content").getView().findViewById(R.id.button).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        final DialogFragment form = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ContactDialogFragment");
        // A missing fragment leaves the condition false, so waitFor fails the test instead of
        // throwing here.
        waitFor(() -> form != null && ((Spinner) form.getDialog().findViewById(R.id.spinner)).getAdapter().getCount() > 0);
        return form.getDialog();
    }

    @Test
    public void aTicketNeedsASubjectAndATextThenIsSent() throws Exception {
        signIn("bruno@example.com");
        ActivityHome home = open(2);
        home.getSupportFragmentManager().findFragmentByTag("content").getView().findViewById(R.id.button).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        final Dialog form = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ContactDialogFragment")).getDialog();
        Spinner subjects = (Spinner) form.findViewById(R.id.spinner);
        form.findViewById(R.id.button).performClick();
        waitFor(() -> subjects.getAdapter().getCount() > 0);
        // Four entries: the select-subject placeholder first, then the server's subjects.
        assertEquals(4, subjects.getAdapter().getCount());
        assertEquals(home.getString(R.string.dialog_select_subject), ((Choice) subjects.getAdapter().getItem(0)).label);

        form.findViewById(R.id.button).performClick();
        // An already-true condition makes waitFor idle the looper once, giving a send the chance
        // to run.
        waitFor(() -> true);
        // With the placeholder still selected and no text, no ticket reaches the server and the
        // form stays open.
        assertEquals("nothing is sent", 0, ServerAccess.ticketCount(server));
        assertTrue(form.isShowing());

        // Index 2 is the second real subject, after the placeholder.
        subjects.setSelection(2);
        ((EditText) form.findViewById(R.id.text)).setText("The invoice is wrong");
        form.findViewById(R.id.button).performClick();
        // A sent ticket shows the dialog_message_sended toast and adds exactly one ticket on the
        // server.
        waitFor(() -> home.getString(R.string.dialog_message_sended).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ServerAccess.ticketCount(server));
    }

    @Test
    public void anEmptySubjectListLeavesOnlyThePlaceholder() throws Exception {
        signIn("bruno@example.com");
        // With the server's subjects cleared, the spinner holds only the placeholder.
        ServerAccess.clearTicketSubjects(server);
        Dialog form = contactForm(open(2));
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinner)).getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheTermsAndTheLegalNoticeFromTheHomeScreen() throws Exception {
        signIn("bruno@example.com");
        ActivityHome home = open(0);
        shadowOf(home).clickMenuItem(R.id.menu_about);
        // The menu item only starts the activity, so the test then starts ActivityAbout itself.
        assertEquals(ActivityAbout.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ActivityAbout about = start(ActivityAbout.class);
        android.webkit.WebView page = (android.webkit.WebView) about.findViewById(R.id.web);
        // The WebView first loads the terms URL; the legal button switches it to the legal URL.
        assertEquals(ApiClient.getTermsUrl(), shadowOf(page).getLastLoadedUrl());
        about.findViewById(R.id.legal).performClick();
        assertEquals(ApiClient.getLegalUrl(), shadowOf(page).getLastLoadedUrl());
        // Fetches the loaded URL over HTTP to confirm the server answers 200 with an HTML content
        // type.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentType().startsWith("text/html"));
    }
}
