package unnamed;

import android.content.Context;

/**
 * Reports identification id as lost; the response is not cached, so each start sends the report
 * again.
 */
public final class TokenLoader extends h<ApiClient.Response<Void>> {
    private final Context context;
    private final String email, token;
    private final int id;

    public TokenLoader(Context context, String email, String token, int id) {
        super(context);

        this.context = context;
        this.email = email;
        this.token = token;
        this.id = id;
    }

    @Override
    public final ApiClient.Response<Void> d() {
        return ApiClient.reportLostIdentification(context, email, token, id);
    }

    @Override
    public final void a(ApiClient.Response<Void> response) {
        if (j) super.a(response);
    }

    @Override
    protected final void f() {
        // Starts a fresh request on every start, with no cached result to fall back on.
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
