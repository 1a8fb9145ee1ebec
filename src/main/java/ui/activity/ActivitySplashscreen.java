/*
 * The launcher screen gates the app on a location permission, either fine or coarse. When a
 * permission is already granted it routes at once; otherwise it asks and routes from the answer.
 * Routing opens home when Session reports a login, and otherwise the sign-in screen. Either way
 * the splash then finishes, so it is not left on the back stack.
 */
package ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.mobeemonaco.R;

import unnamed.Navigator;
import unnamed.Session;

/**
 * The launcher: asks for the location permission, then opens the home screen when a session is
 * saved, else the sign-in screen.
 */
public class ActivitySplashscreen extends AppCompatActivity {
    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splashscreen);
        if (hasLocationPermission()) {
            route();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    private boolean hasLocationPermission() {
        // Either permission alone is enough to continue.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions again instead of reading grantResults, so the answer does not
        // depend on the order or size of the returned arrays.
        if (hasLocationPermission()) {
            route();
        } else {
            // The map can't work without the phone's position.
            finish();
        }
    }

    private void route() {
        if (Session.isLoggedIn(this)) {
            startActivity(new Intent(this, ActivityHome.class));
        } else {
            Navigator.openLogin(this);
        }
        // Finishing here keeps Back from returning to the splash.
        finish();
    }
}
