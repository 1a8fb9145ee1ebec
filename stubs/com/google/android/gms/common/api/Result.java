package com.google.android.gms.common.api;

/**
 * Stand-in for the play services call result, which no registry serves.
 */
public interface Result {
}
