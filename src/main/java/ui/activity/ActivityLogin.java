/*
 * Signs in with email and password, and asks for a new password for the typed email. Each request
 * runs as its own support loader with its own ID and callbacks. Each button restarts its loader,
 * so the loader is built from the fields' current values. Both paths fade the progress view in
 * when the loader is created, and out when the result comes. After a successful sign-in the user
 * is saved in Session and the home screen replaces this one.
 */
package ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mobeemonaco.R;
import com.solraria.car.control.SekorManager;

import ui.view.Progress;
import unnamed.ApiClient;
import unnamed.BaseToolbarActivity;
import unnamed.KeyLoader;
import unnamed.Session;
import unnamed.User;
import unnamed.UserTask;
import unnamed.ViewAnimations;

/**
 * Sign-in screen: email and password, and a lost password link that mails a new one.
 */
public class ActivityLogin extends BaseToolbarActivity {
    /**
     * The two IDs must differ so that one request cannot replace the other's loader.
     */
    private static final int LOADER_LOGIN = 5801;
    private static final int LOADER_LOST_PASSWORD = 5802;
    private EditText email;
    private EditText password;
    private Progress progress;

    private final LoaderManager.LoaderCallbacks<ApiClient.Response<User>> loginCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<User>>() {
        @Override
        public Loader<ApiClient.Response<User>> onCreateLoader(int id, Bundle args) {
            progress.setText(R.string.login_connectLoading);
            progress.fadeIn(true);
            // The email is trimmed but the password is sent exactly as typed. The device UUID from
            // SekorManager goes with the credentials.
            return new UserTask(ActivityLogin.this, email.getText().toString().trim(), password.getText().toString(),
                    SekorManager.getInstance().getUUID(ActivityLogin.this));
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<User>> loader, ApiClient.Response<User> response) {
            progress.fadeOut(true);
            // The loader is destroyed once its result is used, so the same result is not delivered
            // again, which could navigate or show the error twice.
            getSupportLoaderManager().destroyLoader(LOADER_LOGIN);
            // A success flag with no user data is still treated as a failure.
            if (response.success && response.data != null) {
                Session.saveUser(ActivityLogin.this, response.data);
                startActivity(new Intent(ActivityLogin.this, ActivityHome.class));
                finish();
            } else {
                // Falls back to the generic error text when the server sends an empty or null
                // message.
                showError(TextUtils.isEmpty(response.message) ? getString(R.string.default_error) : response.message);
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<User>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<ApiClient.Response<Void>> lostPasswordCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<Void>>() {
        @Override
        public Loader<ApiClient.Response<Void>> onCreateLoader(int id, Bundle args) {
            progress.setText(R.string.default_progress);
            progress.fadeIn(true);
            return new KeyLoader(ActivityLogin.this, email.getText().toString().trim());
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<Void>> loader, ApiClient.Response<Void> response) {
            progress.fadeOut(true);
            getSupportLoaderManager().destroyLoader(LOADER_LOST_PASSWORD);
            if (response.success) {
                showMessage(R.string.login_password_sent);
            } else {
                showError(TextUtils.isEmpty(response.message) ? getString(R.string.default_error) : response.message);
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<Void>> loader) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        progress = (Progress) findViewById(R.id.progress);
        progress.fadeOut(false);
        // Prefills the last saved email only on first creation. After recreation the EditText
        // restores what the user had typed.
        if (savedInstanceState == null && Session.getSavedEmail(this) != null) {
            email.setText(Session.getSavedEmail(this));
        }
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked before the password, so an empty email shakes only the
                // email field.
                if (TextUtils.isEmpty(email.getText())) {
                    ViewAnimations.shake(email);
                } else if (TextUtils.isEmpty(password.getText())) {
                    ViewAnimations.shake(password);
                } else {
                    // restartLoader drops any sign-in still running and starts a new one with the
                    // current field values.
                    getSupportLoaderManager().restartLoader(LOADER_LOGIN, null, loginCallbacks);
                }
            }
        });
        findViewById(R.id.lost_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new password needs only the email, so the password field is not checked here.
                if (TextUtils.isEmpty(email.getText())) {
                    ViewAnimations.shake(email);
                } else {
                    getSupportLoaderManager().restartLoader(LOADER_LOST_PASSWORD, null, lostPasswordCallbacks);
                }
            }
        });
    }
}
