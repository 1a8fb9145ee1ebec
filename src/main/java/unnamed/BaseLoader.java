package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's tasks: a support AsyncTaskLoader whose result type each task casts itself.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseLoader extends AsyncTaskLoader {

    /**
     * Raw type: each task casts its own result, so a caller must know which task it started.
     */
    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * @return whether the content changed since the last load, clearing that flag
     */
    protected boolean shouldReload() {
        // takeContentChanged both reports and resets the flag, so a second call before another
        // change returns false.
        return takeContentChanged();
    }
}
