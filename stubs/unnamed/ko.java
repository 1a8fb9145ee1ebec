package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the play services client under its short name, which no registry serves: b() connects
 * and tells the callbacks on the main thread, c() disconnects, d() tells whether it is connected.
 */
public final class ko extends GoogleApiClient {
    private final Collection<b> callbacks;

    ko(a builder) {
        super(builder.context);
        callbacks = builder.e;
    }

    public void b() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (b callback : callbacks) {
                    if (connected) {
                        callback.a((Bundle) null);
                    }
                }
            }
        });
    }

    public void c() {
        connected = false;
    }

    public boolean d() {
        return connected;
    }

    /** The builder. */
    public static final class a {
        final Context context;
        public final Map<km<?>, Object> d = new HashMap<>();
        public final Collection<Object> c = new ArrayList<>();
        public final Collection<Object> b = new ArrayList<>();
        public final Collection<ko.b> e = new ArrayList<>();
        public final Collection<ko.c> f = new ArrayList<>();

        public a(Context context) {
            this.context = context;
        }

        public ko b() {
            return new ko(this);
        }
    }

    /** Connection callbacks: a(Bundle) connected, a(int) suspended. */
    public interface b {
        void a(Bundle bundle);

        void a(int cause);
    }

    /** Connection failure listener. */
    public interface c {
        void a(kf result);
    }
}
