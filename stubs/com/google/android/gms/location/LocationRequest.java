package com.google.android.gms.location;

/**
 * Stand-in for the location request, which no registry serves: a = priority, b = interval (ms),
 * c = fastest interval (ms), d = fastest interval set explicitly.
 */
public final class LocationRequest {
    public int a = 102;
    public long b = 3600000L;
    public long c = 600000L;
    public boolean d;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Checks an interval. */
    public static void a(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }
}
