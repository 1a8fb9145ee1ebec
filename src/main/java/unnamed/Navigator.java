/*
 * Static helpers that start screens with an Intent: one clears the task and starts sign-in in a
 * new one, the other passes a car's vin, a ride id and a ride status to the damage screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import ui.activity.ActivityDeclarIssue;
import ui.activity.ActivityLogin;

/**
 * Opens the app's screens.
 */
public final class Navigator {

    private Navigator() {
    }

    /** Opens the sign-in screen in place of every screen of the task. */
    public static void openLogin(Context context) {
        // NEW_TASK lets a context that isn't an activity start it, and with CLEAR_TASK Back cannot
        // return to earlier screens.
        context.startActivity(new Intent(context, ActivityLogin.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void openDeclareIssue(Context context, String vin, int rideId, String rideStatus) {
        context.startActivity(new Intent(context, ActivityDeclarIssue.class)
                .putExtra("extra_car_vin", vin)
                .putExtra("extra_ride_id", rideId)
                .putExtra("extra_ride_status", rideStatus));
    }
}
