/*
 * Connecting always succeeds in this stub: connect() sets isConnected() true at once and then
 * posts onConnected, while the library reports unconnected until the connection completes and may
 * call the connection-failed listeners instead.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the play services client, which no registry serves: connect() connects and tells
 * the callbacks on the main thread, disconnect() disconnects, isConnected() tells whether it is
 * connected.
 */
public final class GoogleApiClient {
    private final Context context;
    private final Collection<ConnectionCallbacks> callbacks;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        context = builder.context.getApplicationContext();
        callbacks = builder.connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    if (connected) {
                        callback.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        final Context context;
        public final Map<Api<?>, Object> apis = new HashMap<>();
        public final Collection<Object> requiredScopes = new ArrayList<>();
        public final Collection<Object> scopes = new ArrayList<>();
        public final Collection<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        public final Collection<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
