package unnamed;

import android.app.PendingIntent;

/**
 * Stand-in for the play services connection result, which no registry serves.
 */
public class ConnectionResult {
    public final int c;
    public final PendingIntent d;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        c = errorCode;
        d = resolution;
    }

    /** @return whether a resolution can be started */
    public boolean a() {
        return c != 0 && d != null;
    }
}
