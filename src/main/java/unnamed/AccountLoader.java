package unnamed;

import android.content.Context;

/**
 * Loads the account's vehicles and caches the response so restarting redelivers it.
 */
public final class AccountLoader extends h<ApiClient.Response<Fleet>> {
    private final Context context;
    private final String email, token;

    public AccountLoader(Context context, String email, String token) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
    }

    private ApiClient.Response<Fleet> results;

    @Override
    public final ApiClient.Response<Fleet> d() {
        return ApiClient.fetchVehicles(context, email, token);
    }

    @Override
    public final void a(ApiClient.Response<Fleet> response) {
        results = response;
        // Kept while stopped but only delivered when j is true.
        if (j) {
            super.a(results);
        }
    }

    @Override
    protected final void f() {
        // If we currently have a result available, deliver it
        // immediately.
        if (results != null) a(results);

        // Reloads only when content changed or no response is cached yet.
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
