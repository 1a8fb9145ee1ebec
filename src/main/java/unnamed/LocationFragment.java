/*
 * Base fragment that obtains the device location through the Play services fused provider and
 * passes fixes to subclasses via onLocation. onCreate restores the last fix and tracking flag and
 * builds the client and request; onStart connects, onConnected checks permission and calls
 * requestLocation, and onStop removes updates and disconnects. The latest fix is shared with other
 * screens through LocationCache.lastLocation. With trackLocation false a single fix is taken and
 * updates then stop; with it true updates keep coming.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;
import java.util.List;

import ui.activity.ActivitySplashscreen;

public class LocationFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * When false only one fix is wanted; the value survives recreation under the mTrackLocation
     * key.
     */
    protected boolean trackLocation = false;
    /**
     * True between onStart and onStop, so a connection completing after stop does not request
     * updates.
     */
    private boolean started;
    protected Location location;

    GoogleApiClient client;
    LocationRequest locationRequest;

    /**
     * Hook for subclasses; receives a fix only when it is the first one or lies more than 2 m from
     * the previous fix.
     */
    public void onLocation(Location location) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // Lets the helper try to resolve the connection failure from the host activity.
        PlayServicesHelper.resolveLocationSettings(host, connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the helper claims and accepts the result, the location is requested again; any
        // other result goes to the superclass.
        if(PlayServicesHelper.handleActivityResult(requestCode, resultCode))
            requestLocation();
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the shared cache, and a restored fix is written back to the cache
        // so other screens see it.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("mLocation")) {
                location = savedInstanceState.getParcelable("mLocation");
                LocationCache.lastLocation = location;
            }
            trackLocation = savedInstanceState.getBoolean("mTrackLocation", false);
        } else location = LocationCache.lastLocation;

        // client with the location api and this fragment as connection and failure listener
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(host);
        Api<Object> api = LocationServices.API;
        Preconditions.checkNotNull(api, "Api must not be null");
        builder.apis.put(api, null);
        List list = Collections.emptyList();
        builder.requiredScopes.addAll(list);
        builder.scopes.addAll(list);
        Preconditions.checkNotNull(this, "Listener must not be null");
        builder.connectionCallbacks.add(this);
        Preconditions.checkNotNull(this, "Listener must not be null");
        builder.connectionFailedListeners.add(this);
        client = builder.build();

        // high accuracy, fastest interval 1 s, interval 10 s
        locationRequest = LocationRequest.create();
        locationRequest.priority = 100;
        LocationRequest.checkInterval(1000L);
        locationRequest.explicitFastestInterval = true;
        locationRequest.fastestInterval = 1000L;
        LocationRequest.checkInterval(10000L);
        locationRequest.interval = 10000L;
        // Never true here because the flag was set just above; it would only derive the fastest
        // interval as interval / 6, e.g. 10000 / 6 = 1666 ms.
        if(!locationRequest.explicitFastestInterval) locationRequest.fastestInterval = (long) (locationRequest.interval / 6.0);
    }

    @Override
    public void onStart() {
        super.onStart();

        started = true;
        client.connect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read back in onCreate.
        if(location != null) outState.putParcelable("mLocation", location);
        outState.putBoolean("mTrackLocation", trackLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        started = false;
        // Removing updates needs a connected client, so both steps are skipped if the connection
        // never completed.
        if(client.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
            client.disconnect();
        }
        super.onStop();
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough; with neither, the splash screen is opened
        // and this activity finishes.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getContext(), ActivitySplashscreen.class));
            getActivity().finish();
        } else { if(started) requestLocation(); }
    }

    @Override
    public final void onConnectionSuspended(int i) {
        LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Without tracking, the first fix that arrives ends the updates.
        if (client.isConnected() && !trackLocation)
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);

        // distanceTo works in metres: a fix 1.5 m from the stored one is saved but not forwarded,
        // and the next fix is compared with it rather than with the last forwarded fix.
        if(this.location == null || location.distanceTo(this.location) > 2)
            onLocation(location);

        LocationCache.lastLocation = location;
        this.location = location;
    }

    protected final void checkLocationSettings() {
        // The helper checks the device settings for this request; success continues with
        // requestLocation and failure finishes the activity.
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
        // Nothing happens when Play services are unavailable.
        if(PlayServicesHelper.checkPlayServices(host)) {
            Location l = LocationServices.FusedLocationApi.getLastLocation(client);
            // Updates are requested when there is no last known fix or tracking is on; otherwise
            // the last known fix is used at once and no updates are requested.
            if (l == null || trackLocation) LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
            else {
                onLocation(l);
                LocationCache.lastLocation = l;
                location = l;
            }
        }
    }
}
