/*
 * Fetches the ride for one vehicle through ApiClient.fetchRide in the background. The vehicle and
 * credentials are captured at construction, and each start triggers a fresh request because no
 * earlier response is stored.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public final class ItemLoader extends AsyncTaskLoader<ApiClient.Response<Ride>> {
    private final Context context;
    private final String email, token;
    private final Vehicle vehicle;

    public ItemLoader(Context context, String email, String token, Vehicle vehicle) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.vehicle = vehicle;
    }

    @Override
    public final ApiClient.Response<Ride> loadInBackground() {
        return ApiClient.fetchRide(context, email, token, vehicle);
    }

    @Override
    public final void deliverResult(ApiClient.Response<Ride> response) {
        // A response arriving while not started is discarded; since it is not saved, the next
        // onStartLoading fetches again.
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
