/*
 * Abstract base for screens showing a Google map on top of the inherited location handling. The
 * map lives in a child SupportMapFragment in R.id.map; initMap registers one ready callback that
 * configures the map, stores it in map and calls the subclass hook onMapReady, and until then map
 * is null and applyCameraUpdate does nothing. initMap runs from onActivityCreated when the child
 * is newly created and from every onResume, where it also starts the location settings check
 * unless the activity holds loader 14875.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.mobeemonaco.R;

public abstract class MapFragment extends LocationFragment {
    protected static final LatLng DEFAULT_POSITION = new LatLng(43.73990412, 7.42484);

    /**
     * Set only by the ready callback; null before that, which applyCameraUpdate checks.
     */
    protected GoogleMap map;

    private SupportMapFragment mapFragment;
    private Toast toast;
    /** The map callback is queued once, until the map arrives. */
    private boolean mapRequested;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        host = ((BaseToolbarActivity)activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // A child restored with the fragment is reused, and the map is then requested from
        // onResume.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            // Runs the commit now so the child fragment and its delegate exist before initMap
            // reads them.
            fm.executePendingTransactions();
            initMap();
        }
    }

    /**
     * Needs a ready map. With animate, a positive duration gives a timed animation and zero or
     * less the default one; without animate the camera jumps. A RemoteException from the map is
     * rethrown unchecked as RuntimeRemoteException.
     */
    protected final void applyCameraUpdate(CameraUpdate update, boolean animate, int duration) {
        if(map != null) {
            if(animate) {
                if(duration > 0) {
                    try {
                        map.delegate.animateCameraWithDurationAndCallback(update.position, duration, null);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                } else {
                    try {
                        map.delegate.animateCamera(update.position);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }
            } else {
                try {
                    map.delegate.moveCamera(update.position);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }
    }

    protected final void applyCameraUpdate(CameraUpdate update, boolean animate) {
        // Passing -1 selects the untimed animation when animate is true.
        applyCameraUpdate(update, animate, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        initMap();
    }

    @Override
    public void onDestroy() {
        // Drops the activity reference set in onAttach.
        host = null;
        super.onDestroy();
    }

    private void initMap() {
        // The callback is queued only while map is null and none is waiting, so it is not
        // registered twice.
        if(map == null && !mapRequested) {
            mapRequested = true;
            OnMapReadyCallback callback = new OnMapReadyCallback() {
                @Override
                public final void onMapReady(GoogleMap googleMap) {
                    // Stored first; a null map skips all configuration and the subclass hook.
                    map = googleMap;
                    if(map != null) {
                        try {
                            map.delegate.setMapType(1);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                        try {
                            map.delegate.setMyLocationEnabled(true);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }

                        // Hides the my-location button, map toolbar and zoom controls and blocks
                        // tilt and rotate gestures, while the my-location layer enabled above
                        // stays on.
                        final UiSettings ui = map.getUiSettings();
                        try {
                            ui.delegate.setMyLocationButtonEnabled(false);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                        try {
                            ui.delegate.setMapToolbarEnabled(false);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                        try {
                            ui.delegate.setZoomControlsEnabled(false);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                        try {
                            ui.delegate.setTiltGesturesEnabled(false);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                        try {
                            ui.delegate.setRotateGesturesEnabled(false);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }

                        // The subclass hook runs only after every setting is applied, so it sees a
                        // configured map.
                        MapFragment.this.onMapReady();
                    }
                }
            };

            // Checked before the delegate is touched, following the main-thread rule of
            // getMapAsync.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("getMapAsync must be called on the main thread.");
            }
            // hand the callback to the map delegate, or queue it until the map exists
            SupportMapFragment.Delegate delegate = mapFragment.delegate;
            // When the child's map view exists the callback goes to getMapAsync; otherwise it
            // waits in the delegate's pending list.
            if (delegate.mapView != null) delegate.mapView.getMapAsync(callback);
            else delegate.pendingCallbacks.add(callback);
        }

        // Runs on every call, so each resume checks location settings again unless that loader is
        // present.
        if(getActivity().getSupportLoaderManager().getLoader(14875) == null) {
            checkLocationSettings();
        }
    }

    /**
     * Called after the map is configured; map is non-null at this point.
     */
    public abstract void onMapReady();

    public final void showNotConnected() {
        String text = getString(R.string.default_not_connected);
        // Cancelling the previous toast makes repeated calls replace it instead of queueing behind
        // it.
        if(toast != null) toast.cancel();
        (toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT)).show();
    }
}
