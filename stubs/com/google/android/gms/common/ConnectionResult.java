package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Stand-in for the play services connection result, which no registry serves.
 */
public final class ConnectionResult {
    public final int errorCode;
    public final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    /** @return whether a resolution can be started */
    public boolean hasResolution() {
        return errorCode != 0 && resolution != null;
    }
}
