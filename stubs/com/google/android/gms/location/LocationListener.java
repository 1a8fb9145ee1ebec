package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for the location library's location listener, which no registry serves.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
