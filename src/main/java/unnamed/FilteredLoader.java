/*
 * Sends one ticket with the given subject and message through ApiClient.createTicket on a
 * background thread and hands the response to the loader callbacks. No response is kept, so each
 * start of the loader calls forceLoad and sends the ticket again, and a response that finishes
 * while the loader is stopped is dropped.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public final class FilteredLoader extends AsyncTaskLoader<ApiClient.Response<Void>> {
    private final Context context;
    private final String email, token, subject, message;

    public FilteredLoader(Context context, String email, String token, String subject, String message) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.subject = subject;
        this.message = message;
    }

    @Override
    public final ApiClient.Response<Void> loadInBackground() {
        return ApiClient.createTicket(context, email, token, subject, message);
    }

    @Override
    public final void deliverResult(ApiClient.Response<Void> response) {
        if (isStarted()) super.deliverResult(response);
    }

    @Override
    protected final void onStartLoading() {
        // Runs unconditionally because there is no kept answer to reuse.
        forceLoad();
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
