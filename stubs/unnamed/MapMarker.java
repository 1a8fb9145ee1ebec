package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps library's marker, which no registry serves: an icon at a position of a map.
 */
public final class MapMarker {
    private final sa map;
    BitmapDescriptor icon;
    private LatLng position;

    MapMarker(sa map, MarkerOptions options) {
        this.map = map;
        icon = options.icon;
        position = options.position;
    }

    public void remove() {
        map.markers.remove(this);
        map.changed();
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
