package unnamed;

import android.app.PendingIntent;

/**
 * Stand-in for the play services connection result under its short name, which no registry serves.
 */
public final class kf extends ConnectionResult {
    public kf(int errorCode, PendingIntent resolution) {
        super(errorCode, resolution);
    }
}
