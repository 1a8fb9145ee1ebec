/*
 * The library's manager builds its own renderer and clusters by distance on a background task.
 * This stub has no renderer until setRenderer is called, so calling cluster() before then throws
 * NullPointerException. It also groups items by grid cell and renders at once on the calling
 * thread.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map utilities' cluster manager, which no registry serves. Items that fall in the
 * same square of about 80 dp at the camera's zoom form one cluster; cluster() clusters the items and has the renderer draw the result.
 */
public class ClusterManager<T extends ClusterItem> {
    private static final double CELL_DP = 80;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private float zoom = Float.NaN;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        zoom = map.getCamera().zoom;
        double cell = CELL_DP * 360 / (256 * Math.pow(2, zoom));
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            String key = Math.floor(p.longitude / cell) + ":" + Math.floor(p.latitude / cell);
            StaticCluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cells.put(key, cluster = new StaticCluster<>());
            }
            cluster.items.add(item);
        }
        renderer.render(new LinkedHashSet<Cluster<T>>(cells.values()));
    }

    /** Clusters again when the zoom changed. */
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != zoom) {
            cluster();
        }
    }

    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.clusterOf(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.itemOf(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            // The position is the mean of the items' coordinates, whereas the library's
            // distance-based clusters sit on the item that seeded them.
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }

}
