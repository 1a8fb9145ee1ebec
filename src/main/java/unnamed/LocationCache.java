package unnamed;

import android.location.Location;

/**
 * The last location the app received, shared by its screens.
 */
public final class LocationCache {
    /**
     * Null until a first location arrives; readers must check for null.
     */
    public static Location lastLocation;

    private LocationCache() {
    }
}
