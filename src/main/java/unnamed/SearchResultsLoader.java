package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Runs the query as fetchIssues and caches the response; a new query needs a new loader, since
 * query is fixed.
 */
public final class SearchResultsLoader extends h<ApiClient.Response<ArrayList<LocationPoint>>> {
    private final Context context;
    private final String email, token, query;

    public SearchResultsLoader(Context context, String email, String token, String query) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.query = query;
    }

    private ApiClient.Response<ArrayList<LocationPoint>> results;

    @Override
    public final ApiClient.Response<ArrayList<LocationPoint>> d() {
        return ApiClient.fetchIssues(context, email, token, query);
    }

    @Override
    public final void a(ApiClient.Response<ArrayList<LocationPoint>> response) {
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
