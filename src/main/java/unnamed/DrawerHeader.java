/*
 * Builds a centered vertical header in code: a square frame holding the photo view with a progress
 * spinner stacked over it, then a name line below. update reads the current user from Session,
 * shows their photo and name, and hides the spinner. The photo and progress fields are public so
 * callers can show one or the other.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ui.view.UserAvatar;

/**
 * Top of the drawer: the signed-in user's photo (a spinner while a new one uploads) and name.
 */
public class DrawerHeader extends LinearLayout {
    public final UserAvatar photo;
    public final ProgressBar progress;
    private final TextView name;

    public DrawerHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes in dp turned into pixels: at density 2, the 16 dp padding is 32 px and the 72 dp
        // photo 144 px; the cast drops fractions.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        FrameLayout frame = new FrameLayout(context);
        photo = new UserAvatar(context);
        progress = new ProgressBar(context);
        frame.addView(photo, new FrameLayout.LayoutParams(size, size));
        // Added second, the spinner draws on top of the photo inside the frame.
        frame.addView(progress, new FrameLayout.LayoutParams(size, size));
        addView(frame, new LayoutParams(size, size));
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        // Half the outer padding separates the name from the photo.
        name.setPadding(0, pad / 2, 0, 0);
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        photo.setOnClickListener(listener);
    }

    /** Shows the signed-in user. */
    public void update() {
        User user = Session.getUser();
        photo.setUser(user);
        // No signed-in user gives an empty name; otherwise first and last name are joined by a
        // space.
        name.setText(user != null ? user.getDisplayName(" ") : "");
        progress.setVisibility(GONE);
        photo.setVisibility(VISIBLE);
    }
}
