/*
 * Requests a password reset through ApiClient.requestPasswordReset, called with the email alone
 * and no token. Each start sends a new request, and a response arriving while the loader is
 * stopped is dropped.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public final class KeyLoader extends AsyncTaskLoader<ApiClient.Response<Void>> {
    private final Context context;
    private final String email;

    public KeyLoader(Context context, String email) {
        super(context);

        this.context = context;
        this.email = email;
    }

    @Override
    public final ApiClient.Response<Void> loadInBackground() {
        return ApiClient.requestPasswordReset(email);
    }

    @Override
    public final void deliverResult(ApiClient.Response<Void> response) {
        if (isStarted()) super.deliverResult(response);
    }

    @Override
    protected final void onStartLoading() {
        // No response is kept, so every start sends the request again.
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
