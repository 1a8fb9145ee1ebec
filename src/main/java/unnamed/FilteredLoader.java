package unnamed;

import android.content.Context;

/**
 * Creates a ticket with subject and message; not cached, so a restart can create a second ticket.
 */
public final class FilteredLoader extends h<ApiClient.Response<Void>> {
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
    public final ApiClient.Response<Void> d() {
        return ApiClient.createTicket(context, email, token, subject, message);
    }

    @Override
    public final void a(ApiClient.Response<Void> response) {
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
