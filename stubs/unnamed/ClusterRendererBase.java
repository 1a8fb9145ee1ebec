package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the map utilities' cluster renderer, which no registry serves: it puts one marker
 * for each cluster drawn as a cluster, and one for each item of the others.
 */
public class ClusterRendererBase<T extends ClusterItem> {
    private final sa map;
    private final Map<MapMarker, Cluster<T>> clusterMarkers = new LinkedHashMap<>();
    private final Map<MapMarker, T> itemMarkers = new LinkedHashMap<>();

    public ClusterRendererBase(Context context, sa map, ClusterManager<T> manager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.c() > 4;
    }

    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
    }

    public MapMarker getMarker(T item) {
        for (Map.Entry<MapMarker, T> e : itemMarkers.entrySet()) {
            if (e.getValue().equals(item)) {
                return e.getKey();
            }
        }
        return null;
    }

    void render(Set<Cluster<T>> clusters) {
        for (MapMarker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        for (MapMarker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.a());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.b()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    itemMarkers.put(map.addMarker(options), item);
                }
            }
        }
        onClustersChanged(clusters);
    }

    Cluster<T> clusterOf(MapMarker marker) {
        return clusterMarkers.get(marker);
    }

    T itemOf(MapMarker marker) {
        return itemMarkers.get(marker);
    }
}
