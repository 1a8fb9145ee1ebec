package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map utilities' cluster item, which no registry serves: a thing placed on the map.
 */
public interface ClusterItem {
    LatLng getPosition();
}
