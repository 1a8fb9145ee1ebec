package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map, which no registry serves. It keeps its markers, camera,
 * padding and listeners; its view (SupportMapFragment.MapView) draws them.
 */
public final class GoogleMap {
    public final Delegate delegate = new Delegate();
    private final UiSettings ui = new UiSettings();
    private final View view;
    /** The markers on the map; a marker leaves it when removed. */
    public final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    int paddingTop, paddingBottom, mapType;
    boolean myLocation;
    OnCameraIdleListener cameraIdleListener;
    OnCameraChangeListener cameraChangeListener;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /** Redraws the map; its markers call it when they change. */
    public void changed() {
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
        public void animateCameraWithDurationAndCallback(CameraPosition update, int durationMs, Object callback) throws RemoteException {
            move(update);
        }

        public void animateCamera(CameraPosition update) throws RemoteException {
            move(update);
        }

        public void moveCamera(CameraPosition update) throws RemoteException {
            move(update);
        }

        public void setMapType(int type) throws RemoteException {
            mapType = type;
        }

        public void setMyLocationEnabled(boolean enabled) throws RemoteException {
            myLocation = enabled;
        }
    }

    public UiSettings getUiSettings() {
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

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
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
