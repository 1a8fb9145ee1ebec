package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location settings request, which no registry serves: the requests to check.
 */
public final class LocationSettingsRequest {
    final List<LocationRequest> requests;

    public LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object unused) {
        this.requests = requests;
    }

    public static final class Builder {
        public final List<LocationRequest> locationRequests = new ArrayList<>();
        public boolean alwaysShow;
        public boolean needBle;
    }
}
