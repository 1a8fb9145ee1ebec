package unnamed;

import android.content.Context;

/**
 * Stand-in for the play services client, which no registry serves: it knows its context and
 * whether it is connected.
 */
public abstract class GoogleApiClient {
    final Context context;
    boolean connected;

    GoogleApiClient(Context context) {
        this.context = context.getApplicationContext();
    }
}
