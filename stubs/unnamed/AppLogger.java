package unnamed;

import android.util.Log;

/**
 * Stand-in for the app's crash and log kit, which no registry serves: it writes to android.util.Log.
 */
public class AppLogger {

    public AppLogger() {
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.e("AppLogger", String.valueOf(throwable.getMessage()), throwable);
    }
}
