package unnamed;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the maps library's map listeners, which no registry serves.
 */
public final class MapWrapper {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(MapMarker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick();
    }
}
