package com.google.android.gms.common.api;

import android.app.PendingIntent;

/**
 * Stand-in for the play services status, which no registry serves: a status code and the
 * resolution that can fix it.
 */
public final class Status {
    public final int statusCode;
    public final PendingIntent resolution;

    public Status(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }
}
