package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * Runs the query as fetchIssues and caches the response; a new query needs a new loader, since
 * query is fixed.
 */
public final class SearchResultsLoader extends AsyncTaskLoader<ApiClient.Response<ArrayList<LocationPoint>>> {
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
    public final ApiClient.Response<ArrayList<LocationPoint>> loadInBackground() {
        return ApiClient.fetchIssues(context, email, token, query);
    }

    @Override
    public final void deliverResult(ApiClient.Response<ArrayList<LocationPoint>> response) {
        results = response;
        // Kept while stopped but only delivered when started.
        if (isStarted()) {
            super.deliverResult(results);
        }
    }

    @Override
    protected final void onStartLoading() {
        // If we currently have a result available, deliver it
        // immediately.
        if (results != null) deliverResult(results);

        // Reloads only when content changed or no response is cached yet.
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
