package unnamed;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the maps library's camera update under its short name, which no registry serves:
 * the position to move to; a NaN zoom keeps the current one.
 */
public final class ry {
    public final CameraPosition a;

    ry(CameraPosition position) {
        a = position;
    }
}
