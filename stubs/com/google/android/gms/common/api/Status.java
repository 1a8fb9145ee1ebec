package com.google.android.gms.common.api;

import android.app.PendingIntent;

/**
 * Stand-in for the play services status, which no registry serves: i = status code, k = resolution.
 */
public final class Status {
    public final int i;
    public final PendingIntent k;

    public Status(int statusCode, PendingIntent resolution) {
        i = statusCode;
        k = resolution;
    }
}
