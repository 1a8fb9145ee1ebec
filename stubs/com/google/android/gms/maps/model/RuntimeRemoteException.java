package com.google.android.gms.maps.model;

import android.os.RemoteException;

/**
 * Stand-in for the maps library's unchecked wrapper of a RemoteException, which no registry serves.
 */
public class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
