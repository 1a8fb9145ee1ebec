package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;

import java.util.Collections;
import java.util.List;

import ui.activity.ActivitySplashscreen;

/**
 * Tracks device location; unless trackLocation is set, it stops updates after the first fix.
 */
public class LocationFragment extends BaseFragment implements ko.b, ko.c, qx {
    protected boolean trackLocation = false;
    private boolean started;
    protected Location location;

    ko client;
    LocationRequest locationRequest;

    /**
     * Only called when there is no previous fix or the new one moved more than 2 metres.
     */
    public void onLocation(Location location) {

    }

    @Override
    public final void a(kf connectionResult) {
        PlayServicesHelper.resolveLocationSettings(host, connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(PlayServicesHelper.handleActivityResult(requestCode, resultCode))
            requestLocation();
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved location wins over the shared cache and also refreshes the cache, so other
        // fragments see the restored fix.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("mLocation")) {
                location = savedInstanceState.getParcelable("mLocation");
                LocationCache.lastLocation = location;
            }
            trackLocation = savedInstanceState.getBoolean("mTrackLocation", false);
        } else location = LocationCache.lastLocation;

        // client with the location api and this fragment as connection and failure listener
        ko.a builder = new ko.a(host);
        km<Object> api = qy.a;
        lg.a(api, "Api must not be null");
        builder.d.put(api, null);
        List list = Collections.emptyList();
        builder.c.addAll(list);
        builder.b.addAll(list);
        lg.a(this, "Listener must not be null");
        builder.e.add(this);
        lg.a(this, "Listener must not be null");
        builder.f.add(this);
        client = builder.b();

        // high accuracy, fastest interval 1 s, interval 10 s
        locationRequest = LocationRequest.create();
        locationRequest.a = 100;
        LocationRequest.a(1000L);
        locationRequest.d = true;
        locationRequest.c = 1000L;
        LocationRequest.a(10000L);
        locationRequest.b = 10000L;
        // Never true here because d was set just above; it would only derive c as b / 6, e.g.
        // 10000 / 6 = 1666 ms.
        if(!locationRequest.d) locationRequest.c = (long) (locationRequest.b / 6.0);
    }

    @Override
    public void onStart() {
        super.onStart();

        started = true;
        // started gates requestLocation in the connected callback, so a connection completing
        // after onStop requests nothing.
        client.b();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(location != null) outState.putParcelable("mLocation", location);
        outState.putBoolean("mTrackLocation", trackLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        started = false;
        // Updates are removed before disconnecting, and only while connected.
        if(client.d()) {
            qy.b.a(client, this);
            client.c();
        }
        super.onStop();
    }

    @Override
    public final void a(Bundle bundle) {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission the app goes back to the splash screen and this
            // activity closes.
            startActivity(new Intent(getContext(), ActivitySplashscreen.class));
            getActivity().finish();
        } else { if(started) requestLocation(); }
    }

    @Override
    public final void a(int i) {
        qy.b.a(client, this);
    }

    @Override
    public final void a(Location location) {
        // Single-shot mode: once a fix arrives the updates are removed unless continuous tracking
        // is on.
        if (client.d() && !trackLocation)
            qy.b.a(client, this);

        // Moves of 2 metres or less update the stored fix but do not notify subclasses.
        if(this.location == null || location.distanceTo(this.location) > 2)
            onLocation(location);

        LocationCache.lastLocation = location;
        this.location = location;
    }

    protected final void checkLocationSettings() {
        PlayServicesHelper.requestLocationUpdates(getActivity(), client, locationRequest, new PlayServicesHelper.ResultListener() {
            @Override
            public final void onSuccess() {
                requestLocation();
            }

            @Override
            public final void onFailure() {
                getActivity().finish();
            }
        });
    }

    private void requestLocation() {
        if(PlayServicesHelper.checkPlayServices(host)) {
            Location l = qy.b.a(client);
            // A cached last fix is used directly; updates are only requested when there is none or
            // tracking is on.
            if (l == null || trackLocation) qy.b.a(client, locationRequest, this);
            else {
                onLocation(l);
                LocationCache.lastLocation = l;
                location = l;
            }
        }
    }
}
