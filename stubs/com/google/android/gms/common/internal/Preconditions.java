package com.google.android.gms.common.internal;

/**
 * Stand-in for the play services argument checks, which no registry serves.
 */
public final class Preconditions {
    public static Object checkNotNull(Object reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
