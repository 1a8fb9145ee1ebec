package unnamed;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the location settings API, which no registry serves: the settings are fine (status
 * 0) when the platform has a GPS or network provider on, else they can't be changed here (8502).
 */
public final class LocationServices {
    public static final Settings d = new Settings();

    public static final class Settings {
        public Pending a(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return new Pending(new LocationSettingsResult(new Status(on ? 0 : 8502, null)));
        }
    }

    /** The pending result: a(callback) hands it over. */
    public static final class Pending {
        private final LocationSettingsResult result;

        Pending(LocationSettingsResult result) {
            this.result = result;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public void a(ResultCallback callback) {
            callback.onResult(result);
        }
    }
}
