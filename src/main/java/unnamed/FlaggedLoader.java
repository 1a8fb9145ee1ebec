package unnamed;

import android.content.Context;

/**
 * Sets an identification's active flag; not cached, so each start repeats the request.
 */
public final class FlaggedLoader extends h<ApiClient.Response<Integer>> {
    private final Context context;
    private final String email, token;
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
    public final ApiClient.Response<Integer> d() {
        // active is sent as given, so repeating the request sets the same state again.
        return ApiClient.activateIdentification(context, email, token, identificationId, active);
    }

    @Override
    public final void a(ApiClient.Response<Integer> response) {
        if (j) super.a(response);
    }

    @Override
    protected final void f() {
        // Every start sends the request again.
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
