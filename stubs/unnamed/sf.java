package unnamed;

import android.os.RemoteException;

/**
 * Stand-in for the maps library's UI settings under its short name, which no registry serves: it
 * keeps which controls and gestures are on.
 */
public final class sf {
    public final Delegate a = new Delegate();

    public static final class Delegate {
        boolean myLocationButton = true, toolbar = true, zoomControls = true, tilt = true, rotate = true;

        public void c(boolean enabled) throws RemoteException {
            myLocationButton = enabled;
        }

        public void j(boolean enabled) throws RemoteException {
            toolbar = enabled;
        }

        public void a(boolean enabled) throws RemoteException {
            zoomControls = enabled;
        }

        public void f(boolean enabled) throws RemoteException {
            tilt = enabled;
        }

        public void g(boolean enabled) throws RemoteException {
            rotate = enabled;
        }
    }
}
