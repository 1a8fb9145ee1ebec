package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the start call of the crash and log kit, which no registry serves: the kits need
 * no set-up here, AppLogger writes to android.util.Log.
 */
public final class LogKitSetup {

    private LogKitSetup() {
    }

    public static void init(Context context, Object... kits) {
        Log.i("LogKitSetup", "init() " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
