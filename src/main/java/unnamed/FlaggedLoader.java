/*
 * Switches one identification on or off through ApiClient.activateIdentification, using the id and
 * flag fixed at construction, and delivers the Integer response. Every start calls forceLoad and
 * repeats the request; nothing is cached, so a response produced while the loader is stopped never
 * reaches the callbacks.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public final class FlaggedLoader extends AsyncTaskLoader<ApiClient.Response<Integer>> {
    private final Context context;
    private final String email, token;
    /**
     * Fixed for this loader's lifetime; a different id or state needs a new loader instance.
     */
    private final int identificationId;
    private final boolean active;

    public FlaggedLoader(Context context, String email, String token, int identificationId, boolean active) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.identificationId = identificationId;
        this.active = active;
    }

    @Override
    public final ApiClient.Response<Integer> loadInBackground() {
        return ApiClient.activateIdentification(context, email, token, identificationId, active);
    }

    @Override
    public final void deliverResult(ApiClient.Response<Integer> response) {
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
