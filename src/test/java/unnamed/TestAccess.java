package unnamed;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reaches the app's process-wide state and the map stand-in from tests.
 */
public final class TestAccess {

    private TestAccess() {
    }

    /** Forgets the in-memory user and the listeners, as a new process would. */
    public static void resetSession() throws Exception {
        Field user = Session.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(null, null);
        Field listeners = Session.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    public static int markerCount(MapFragment fragment) {
        return fragment.map == null ? -1 : fragment.map.markers.size();
    }
}
