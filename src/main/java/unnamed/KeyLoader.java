package unnamed;

import android.content.Context;

/**
 * Sends a password reset for email; context is stored but not passed to the request.
 */
public final class KeyLoader extends h<ApiClient.Response<Void>> {
    private final Context context;
    private final String email;

    public KeyLoader(Context context, String email) {
        super(context);

        this.context = context;
        this.email = email;
    }

    @Override
    public final ApiClient.Response<Void> d() {
        return ApiClient.requestPasswordReset(email);
    }

    @Override
    public final void a(ApiClient.Response<Void> response) {
        // Not cached, so a restart sends the reset request again.
        if (j) super.a(response);
    }

    @Override
    protected final void f() {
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
