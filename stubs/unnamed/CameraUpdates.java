package unnamed;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps library's camera update factory, which no registry serves.
 */
public final class CameraUpdates {
    public static ry latLng(LatLng target) {
        return new ry(new CameraPosition(target, Float.NaN));
    }

    public static ry latLngZoom(LatLng target, float zoom) {
        return new ry(new CameraPosition(target, zoom));
    }
}
