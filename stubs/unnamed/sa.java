package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map under its short name, which no registry serves. It keeps its
 * markers, camera, padding and listeners; its view (se.MapView) draws them.
 */
public final class sa {
    public final Delegate a = new Delegate();
    private final sf ui = new sf();
    private final View view;
    final List<MapMarker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    int paddingTop, paddingBottom, mapType;
    boolean myLocation;
    MapWrapper.OnCameraIdleListener cameraIdleListener;
    MapWrapper.OnCameraChangeListener cameraChangeListener;
    MapWrapper.OnMarkerClickListener markerClickListener;
    MapWrapper.OnMapClickListener mapClickListener;

    sa(View view) {
        this.view = view;
    }

    void changed() {
        view.invalidate();
    }

    /** Moves the camera at once, then tells the change and idle listeners. */
    void move(CameraPosition to) {
        camera = new CameraPosition(to.target, Float.isNaN(to.zoom) ? camera.zoom : to.zoom);
        changed();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** The map's delegate: camera moves, map type and the my-location layer. */
    public final class Delegate {
        public void a(CameraPosition update, int durationMs, Object callback) throws RemoteException {
            move(update);
        }

        public void b(CameraPosition update) throws RemoteException {
            move(update);
        }

        public void a(CameraPosition update) throws RemoteException {
            move(update);
        }

        public void a(int type) throws RemoteException {
            mapType = type;
        }

        public void c(boolean enabled) throws RemoteException {
            myLocation = enabled;
        }
    }

    public sf c() {
        return ui;
    }

    public void setPadding(int top, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
        changed();
    }

    public CameraPosition getCamera() {
        return camera;
    }

    /** @return the phone's last known position while the my-location layer is on, else null */
    @SuppressWarnings("MissingPermission")
    public Location getMyLocation() {
        if (!myLocation) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public MapMarker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void setOnCameraIdleListener(MapWrapper.OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(MapWrapper.OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(MapWrapper.OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(MapWrapper.OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
