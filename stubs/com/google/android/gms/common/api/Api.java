package com.google.android.gms.common.api;

/**
 * Stand-in for the play services API key of a client, which no registry serves.
 */
public final class Api<O> {
}
