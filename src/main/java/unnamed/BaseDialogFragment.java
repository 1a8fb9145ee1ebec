/*
 * Base for dialog fragments: keeps the attaching activity as host, cast to BaseToolbarActivity,
 * and applies an untitled dialog style in onCreate.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mobeemonaco.R;

public class BaseDialogFragment extends DialogFragment {
    protected BaseToolbarActivity host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to any other activity type throws ClassCastException.
        host = ((BaseToolbarActivity)activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }
}
