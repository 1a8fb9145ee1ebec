/*
 * Both APIs read the platform GPS and network providers directly and never check that the client
 * is connected, which the library's calls require.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fused location and location settings APIs, which no registry serves. Both
 * answer from the platform LocationManager (GPS and network providers): the settings are fine
 * (status 0) when a GPS or network provider is on, else they can't be changed here (8502).
 */
public final class LocationServices {
    public static final Api<Object> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        /** @return the newest last-known fix of the GPS and network providers, or null */
        @SuppressWarnings("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            Location best = null;
            for (String provider : PROVIDERS) {
                Location l = manager(client).getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        }

        @SuppressWarnings("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener platform = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            listeners.put(listener, platform);
            for (String provider : PROVIDERS) {
                // Priority and fastest interval are ignored and each provider reports on its own,
                // so the listener can get fixes from both.
                manager(client).requestLocationUpdates(provider, request.interval, 0, platform, Looper.getMainLooper());
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platform = listeners.remove(listener);
            if (platform != null) {
                manager(client).removeUpdates(platform);
            }
        }
    }

    public static final class SettingsApi {
        public PendingResult checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = manager(client);
            boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // No resolution is attached, so the caller cannot show a settings dialog as the
            // library allows.
            return new PendingResult(new LocationSettingsResult(new Status(on ? 0 : 8502, null)));
        }
    }

    /** The pending result: setResultCallback hands it over. */
    public static final class PendingResult {
        private final LocationSettingsResult result;

        PendingResult(LocationSettingsResult result) {
            this.result = result;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public void setResultCallback(ResultCallback callback) {
            callback.onResult(result);
        }
    }
}
