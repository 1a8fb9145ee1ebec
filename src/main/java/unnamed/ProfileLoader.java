package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads one vehicle by vin and caches the response so restarting redelivers it without another
 * request.
 */
public final class ProfileLoader extends AsyncTaskLoader<ApiClient.Response<Vehicle>> {
    private final Context context;
    private final String email, token, vin;

    public ProfileLoader(Context context, String email, String token, String vin) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.vin = vin;
    }

    private ApiClient.Response<Vehicle> results;

    @Override
    public final ApiClient.Response<Vehicle> loadInBackground() {
        return ApiClient.fetchVehicle(context, email, token, vin);
    }

    @Override
    public final void deliverResult(ApiClient.Response<Vehicle> response) {
        results = response;
        // Results are kept even while stopped, but only delivered when started.
        if (isStarted()) {
            super.deliverResult(results);
        }
    }

    @Override
    protected final void onStartLoading() {
        // If we currently have a result available, deliver it
        // immediately.
        if (results != null) deliverResult(results);

        // A cached result is delivered first, then a new load runs only if content changed or
        // nothing is cached.
        if (takeContentChanged() || results == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        // Ensure the loader is stopped
        super.onReset();

        cancelLoad();

        // At this point we can release the resources associated with 'results'
        if (results != null) results = null;
    }
}
