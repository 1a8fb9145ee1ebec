package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * Loads the user list and caches the response so restarting redelivers it.
 */
public final class NotificationListLoader extends AsyncTaskLoader<ApiClient.Response<ArrayList<Person>>> {
    private final Context context;
    private final String email, token;

    public NotificationListLoader(Context context, String email, String token) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
    }

    private ApiClient.Response<ArrayList<Person>> results;

    @Override
    public final ApiClient.Response<ArrayList<Person>> loadInBackground() {
        return ApiClient.fetchUsers(context, email, token);
    }

    @Override
    public final void deliverResult(ApiClient.Response<ArrayList<Person>> response) {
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
