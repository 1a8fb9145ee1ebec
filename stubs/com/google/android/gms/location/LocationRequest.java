package com.google.android.gms.location;

/**
 * Stand-in for the location request, which no registry serves: priority, interval and fastest
 * interval (ms), and whether the fastest interval was set explicitly.
 */
public final class LocationRequest {
    public int priority = 102;
    public long interval = 3600000L;
    public long fastestInterval = 600000L;
    public boolean explicitFastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Checks an interval. */
    public static void checkInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }
}
