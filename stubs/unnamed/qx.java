package unnamed;

import android.location.Location;

/**
 * Stand-in for the location library's location listener, which no registry serves.
 */
public interface qx {
    void a(Location location);
}
