package com.google.android.gms.maps;

/**
 * Stand-in for the maps library's map-ready callback, which no registry serves.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
