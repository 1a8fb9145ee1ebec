/*
 * Base fragment that stores its attaching activity, cast to BaseToolbarActivity, as host for
 * subclasses.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected BaseToolbarActivity host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        host = ((BaseToolbarActivity)activity);
    }
}
