/*
 * The stub's map has no tiles and no pan or zoom gestures: only a flat background, markers and
 * taps, and the camera moves only through code.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map fragment, which no registry serves. Its view is a plain
 * map: a background, the markers placed by a Mercator projection of the camera, and taps handed
 * to the marker and map click listeners.
 */
public class SupportMapFragment extends Fragment {
    public final Delegate delegate = new Delegate();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(getActivity());
        delegate.mapView = view;
        for (OnMapReadyCallback callback : delegate.pendingCallbacks) {
            view.getMapAsync(callback);
        }
        delegate.pendingCallbacks.clear();
        return view;
    }

    /** The map view once it exists, and the callbacks waiting for it. */
    public static final class Delegate {
        public MapView mapView;
        public final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    }

    public static final class MapView extends View {
        private static final float MARKER_TAP_RADIUS = 24f;
        private final GoogleMap map = new GoogleMap(this);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setClickable(true);
        }

        /** Hands the map to the callback on the main thread. */
        public void getMapAsync(final OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }

        private float[] project(LatLng position) {
            double size = 256 * Math.pow(2, map.camera.zoom) * getResources().getDisplayMetrics().density;
            double x = (position.longitude - map.camera.target.longitude) / 360 * size;
            double y = (mercator(map.camera.target.latitude) - mercator(position.latitude)) / (2 * Math.PI) * size;
            int top = map.paddingTop, height = getHeight() - map.paddingTop - map.paddingBottom;
            return new float[]{(float) (getWidth() / 2 + x), (float) (top + height / 2 + y)};
        }

        private static double mercator(double latitude) {
            double r = Math.toRadians(latitude);
            return Math.log(Math.tan(r) + 1 / Math.cos(r));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE4));
            for (Marker marker : map.markers) {
                float[] at = project(marker.getPosition());
                BitmapDescriptor descriptor = marker.getIcon();
                Bitmap icon = descriptor == null ? null : descriptor.bitmap != null ? descriptor.bitmap
                        : BitmapFactory.decodeResource(getResources(), descriptor.resource);
                if (icon != null) {
                    canvas.drawBitmap(icon, at[0] - icon.getWidth() / 2f, at[1] - icon.getHeight(), paint);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(at[0], at[1], MARKER_TAP_RADIUS / 2, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float radius = MARKER_TAP_RADIUS * getResources().getDisplayMetrics().density;
                for (Marker marker : new ArrayList<>(map.markers)) {
                    float[] at = project(marker.getPosition());
                    if (Math.hypot(at[0] - event.getX(), at[1] - event.getY()) < radius) {
                        // A tap near a marker whose listener returns false, or has no listener,
                        // still reaches the map click listener below, where the library instead
                        // applies its default marker behaviour and reports no map click.
                        if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
                            return true;
                        }
                    }
                }
                if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick();
                }
            }
            return true;
        }
    }
}
