package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the map utilities' cluster renderer, which no registry serves: it puts one marker
 * for each cluster drawn as a cluster, and one for each item of the others.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<Marker, Cluster<T>> clusterMarkers = new LinkedHashMap<>();
    private final Map<Marker, T> itemMarkers = new LinkedHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> manager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * The body is empty here, so cluster markers keep the default pin, whereas the library's
     * version sets an icon labelled with the cluster's size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    /**
     * In this stub this is an empty hook called after render, whereas in the library this method
     * is what queues the clusters for drawing.
     */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
    }

    public Marker getMarker(T item) {
        for (Map.Entry<Marker, T> e : itemMarkers.entrySet()) {
            if (e.getValue().equals(item)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Puts the markers of the clusters on the map, in place of the old ones. */
    public void render(Set<Cluster<T>> clusters) {
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    itemMarkers.put(map.addMarker(options), item);
                }
            }
        }
        onClustersChanged(clusters);
    }

    public Cluster<T> clusterOf(Marker marker) {
        return clusterMarkers.get(marker);
    }

    public T itemOf(Marker marker) {
        return itemMarkers.get(marker);
    }
}
