package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * Stand-in for the map utilities' cluster, which no registry serves: a = position, b = items,
 * c = size.
 */
public interface Cluster<T extends ClusterItem> {
    LatLng a();

    Collection<T> b();

    int c();
}
