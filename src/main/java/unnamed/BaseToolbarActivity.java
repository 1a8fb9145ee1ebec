package unnamed;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of the app's screens: an AppCompat activity with an action bar that shows messages as toasts
 * and errors in a dialog.
 */
public class BaseToolbarActivity extends AppCompatActivity {

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessageRes(int resId) {
        showMessage(resId);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showError(int resId) {
        showError(getString(resId));
    }

    public void showError(String message) {
        // A dialog shown by a finishing activity can fail for lack of a window, so an error
        // arriving then is dropped.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public void showDialogFragment(DialogFragment dialogFragment) {
        // The simple class name is the tag, so every dialog of one class shares a tag.
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }
}
