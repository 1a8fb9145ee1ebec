/*
 * Base activity that makes sure a user session is loaded. On resume, if no user is held but a
 * saved login exists, it shows a full-screen progress overlay and runs a UserTask loader with the
 * saved email and token; without a saved login it opens the login screen. onLoadFinished saves the
 * user, logs out on 401 or offers a reconnect dialog, then destroys the loader. As a Session
 * listener, registered in onCreate and removed in onDestroy, it hides progress and refreshes a
 * CarMapFragment content screen when the user changes, and opens login on logout.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.mobeemonaco.R;

import ui.view.Progress;

public class SessionActivity extends BaseToolbarActivity implements Session.SessionListener, LoaderManager.LoaderCallbacks<ApiClient.Response<User>> {
    private Progress progress;

    @Override
    public void onLoadFinished(Loader<ApiClient.Response<User>> loader, ApiClient.Response<User> response) {
        progress.fadeOut(true);
        if (response.success) {
            Session.saveUser(this, response.data);
        } else if (TextUtils.isEmpty(response.message)) {
            if (!HttpHelper.isNetworkAvailable(this))
                showMessageRes(R.string.default_not_connected);

            showReconnectDialog();
        } else {
            // A 401 ends the session and other errors offer a retry; the server message is shown
            // either way.
            if (response.errorCode == 401) Session.logout(this);
            else showReconnectDialog();

            showMessage(response.message);
        }

        // Destroyed so the next initLoader in onResume creates a new loader instead of
        // redelivering this result.
        getSupportLoaderManager().destroyLoader(19830410);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Session.hasUser()) {
            if (Session.isLoggedIn(this)) {
                // The overlay is created once and reused on later resumes.
                if (progress == null) {
                    progress = new Progress(this);
                    progress.setText(R.string.login_connectLoading);
                    ((ViewGroup) getWindow().getDecorView()).addView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    progress.setBackgroundColor("#88000000");
                    progress.setGravity(Gravity.CENTER);
                }

                Bundle bundle = new Bundle();
                bundle.putString("email", Session.getSavedEmail(this));
                bundle.putString("token", Session.getSavedToken(this));
                // initLoader reuses a loader with this id if one still exists, such as one still
                // running.
                getSupportLoaderManager().initLoader(19830410, bundle, this);
            } else {
                Navigator.openLogin(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Session.removeListener(this);
    }

    @Override
    public final void onUserChanged() {
        if (progress != null) progress.fadeOut(true);

        final Fragment contentFragment = getSupportFragmentManager().findFragmentByTag("content");
        if (contentFragment != null && contentFragment instanceof CarMapFragment)
            ((CarMapFragment)contentFragment).refresh();
    }

    @Override
    public final void onLogout() {
        Navigator.openLogin(this);
    }

    @Override
    public void onLoaderReset(Loader<ApiClient.Response<User>> loader) {

    }

    @Override
    public Loader<ApiClient.Response<User>> onCreateLoader(int id, Bundle args) {
        // progress is non-null here because onResume creates it before initLoader, and the retry
        // path follows a finished load.
        progress.fadeIn(true);
        return new UserTask(this, args.getString("email"), args.getString("token"));
    }

    private void showReconnectDialog() {
        // Not cancelable, so the user must pick login or retry.
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.default_reconnectError)
                .setNegativeButton(R.string.enterLogin, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Session.logout(SessionActivity.this);
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("email", Session.getSavedEmail(SessionActivity.this));
                        bundle.putString("token", Session.getSavedToken(SessionActivity.this));
                        // restartLoader drops any existing loader with this id and starts a new
                        // one with the saved credentials read again.
                        getSupportLoaderManager().restartLoader(19830410, bundle, SessionActivity.this);
                    }
                })
                .show();
    }
}
