/*
 * Reports the identification with the given id as lost via ApiClient.reportLostIdentification on a
 * background thread. Nothing is cached: each onStartLoading calls forceLoad and sends the report
 * again, and deliverResult drops any response that arrives while the loader is stopped.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public final class TokenLoader extends AsyncTaskLoader<ApiClient.Response<Void>> {
    private final Context context;
    private final String email, token;
    /**
     * Identification id sent with the report; fixed for the loader's lifetime.
     */
    private final int id;

    public TokenLoader(Context context, String email, String token, int id) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.id = id;
    }

    @Override
    public final ApiClient.Response<Void> loadInBackground() {
        return ApiClient.reportLostIdentification(context, email, token, id);
    }

    @Override
    public final void deliverResult(ApiClient.Response<Void> response) {
        if (isStarted()) super.deliverResult(response);
    }

    @Override
    protected final void onStartLoading() {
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
