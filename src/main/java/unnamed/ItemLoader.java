package unnamed;

import android.content.Context;

/**
 * Fetches the ride for one vehicle; nothing is cached, so every start sends a new request.
 */
public final class ItemLoader extends h<ApiClient.Response<Ride>> {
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
    public final ApiClient.Response<Ride> d() {
        return ApiClient.fetchRide(context, email, token, vehicle);
    }

    @Override
    public final void a(ApiClient.Response<Ride> response) {
        if (j) super.a(response);
    }

    @Override
    protected final void f() {
        // Always loads on start.
        h();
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
    }
}
