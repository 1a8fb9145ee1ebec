/*
 * Flags are only stored; the stub's map shows no controls and has no tilt or rotate gestures.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

/**
 * Stand-in for the maps library's UI settings, which no registry serves: it keeps which controls
 * and gestures are on.
 */
public final class UiSettings {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        boolean myLocationButton = true, toolbar = true, zoomControls = true, tilt = true, rotate = true;

        public void setMyLocationButtonEnabled(boolean enabled) throws RemoteException {
            myLocationButton = enabled;
        }

        public void setMapToolbarEnabled(boolean enabled) throws RemoteException {
            toolbar = enabled;
        }

        public void setZoomControlsEnabled(boolean enabled) throws RemoteException {
            zoomControls = enabled;
        }

        public void setTiltGesturesEnabled(boolean enabled) throws RemoteException {
            tilt = enabled;
        }

        public void setRotateGesturesEnabled(boolean enabled) throws RemoteException {
            rotate = enabled;
        }
    }
}
