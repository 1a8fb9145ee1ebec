package unnamed;

import android.os.RemoteException;

/**
 * Stand-in for the maps library's unchecked wrapper of a RemoteException, which no registry serves.
 */
public class un extends RuntimeException {
    public un(RemoteException cause) {
        super(cause);
    }
}
