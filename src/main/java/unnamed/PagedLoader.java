package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Sends an issue with subject, category, description and position; the answer is kept, so a
 * restart delivers it again instead of sending the issue twice.
 */
public final class PagedLoader extends AsyncTaskLoader<ApiClient.Response<Void>> {
    private final Context context;
    private final String email, token;
    private final String subject, description;
    private final LocationPoint location;
    private final int category;
    private ApiClient.Response<Void> result;

    public PagedLoader(Context context, String email, String token, String subject, int category, String description, LocationPoint position) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.subject = subject;
        this.category = category;
        this.description = description;
        // The position argument is stored as location and passed on as is.
        this.location = position;
    }

    @Override
    public final ApiClient.Response<Void> loadInBackground() {
        return ApiClient.sendIssue(context, email, token, subject, category, description, location);
    }

    @Override
    public final void deliverResult(ApiClient.Response<Void> response) {
        result = response;
        if (isStarted()) super.deliverResult(response);
    }

    @Override
    protected final void onStartLoading() {
        // Sends once; a later start delivers the kept answer.
        if (result != null) deliverResult(result);
        else forceLoad();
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
    }
}
