package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fused location API under its short name, which no registry serves: it answers
 * from the platform LocationManager (GPS and network providers).
 */
public final class qy {
    public static final km<Object> a = new km<>();
    public static final Fused b = new Fused();

    public static final class Fused {
        private final Map<qx, LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(ko client) {
            return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        }

        /** @return the newest last-known fix of the GPS and network providers, or null */
        @SuppressWarnings("MissingPermission")
        public Location a(ko client) {
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = manager(client).getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        }

        @SuppressWarnings("MissingPermission")
        public void a(ko client, LocationRequest request, final qx listener) {
            a(client, listener);
            LocationListener platform = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.a(location);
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
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                manager(client).requestLocationUpdates(provider, request.b, 0, platform, Looper.getMainLooper());
            }
        }

        public void a(ko client, qx listener) {
            LocationListener platform = listeners.remove(listener);
            if (platform != null) {
                manager(client).removeUpdates(platform);
            }
        }
    }
}
