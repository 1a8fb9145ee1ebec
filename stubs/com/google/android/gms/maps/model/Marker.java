package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for the maps library's marker, which no registry serves: an icon at a position of a map.
 */
public final class Marker {
    private final GoogleMap map;
    private BitmapDescriptor icon;
    private LatLng position;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        icon = options.icon;
        position = options.position;
    }

    public void remove() {
        map.markers.remove(this);
        map.changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.changed();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public LatLng getPosition() {
        return position;
    }
}
