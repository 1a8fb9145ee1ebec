package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the location settings check result, which no registry serves.
 */
public final class LocationSettingsResult implements Result {
    public final Status a;

    public LocationSettingsResult(Status status) {
        a = status;
    }
}
