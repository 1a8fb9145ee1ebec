package com.google.android.gms.common.api;

/**
 * Stand-in for the play services result callback, which no registry serves.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
