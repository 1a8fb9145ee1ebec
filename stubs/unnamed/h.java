package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Bridge to the support AsyncTaskLoader under the short name and member names its callers use:
 * d = loadInBackground, a = deliverResult, f = onStartLoading, j() = onStopLoading, l = onReset,
 * g = cancelLoad, h = forceLoad, m = takeContentChanged, field j = isStarted().
 */
public abstract class h<D> extends AsyncTaskLoader<D> {
    protected boolean j;

    public h(Context context) {
        super(context);
    }

    public abstract D d();

    @Override
    public final D loadInBackground() {
        return d();
    }

    public void a(D data) {
        super.deliverResult(data);
    }

    @Override
    public final void deliverResult(D data) {
        a(data);
    }

    protected void f() {
    }

    @Override
    protected final void onStartLoading() {
        j = true;
        f();
    }

    protected void j() {
    }

    @Override
    protected final void onStopLoading() {
        j = false;
        j();
    }

    protected void l() {
    }

    @Override
    protected final void onReset() {
        j = false;
        l();
    }

    public boolean g() {
        return cancelLoad();
    }

    public void h() {
        forceLoad();
    }

    public boolean m() {
        return takeContentChanged();
    }
}
