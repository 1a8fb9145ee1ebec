package unnamed;

import android.content.Context;

/**
 * Loads one vehicle by vin and caches the response so restarting redelivers it without another
 * request.
 */
public final class ProfileLoader extends h<ApiClient.Response<Vehicle>> {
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
    public final ApiClient.Response<Vehicle> d() {
        return ApiClient.fetchVehicle(context, email, token, vin);
    }

    @Override
    public final void a(ApiClient.Response<Vehicle> response) {
        results = response;
        // Results are kept even while stopped, but only delivered when j is true.
        if (j) {
            super.a(results);
        }
    }

    @Override
    protected final void f() {
        // If we currently have a result available, deliver it
        // immediately.
        if (results != null) a(results);

        // A cached result is delivered first, then a new load runs only if content changed or
        // nothing is cached.
        if (m() || results == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            h();
        }
    }

    @Override
    protected final void j() {
        // Attempt to cancel the current load task if possible.
        g();
    }

    @Override
    protected final void l() {
        // Ensure the loader is stopped
        super.l();

        g();

        // At this point we can release the resources associated with 'results'
        if (results != null) results = null;
    }
}
