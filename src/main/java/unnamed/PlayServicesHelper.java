/*
 * Checks that Google Play services is available and that the device location settings suit a
 * location request, showing the platform's error or resolution screens when they do not.
 * requestLocationUpdates keeps its listener in the static currentListener, which the settings
 * callback and handleActivityResult both read and clear, so one request is tracked at a time. The
 * hosting activity has to pass its activity results to handleActivityResult, or a declined
 * resolution never reaches the listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public final class PlayServicesHelper {
    public static boolean checkPlayServices(BaseToolbarActivity context) {
        int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // 0 means the services are available
        if (googlePlayServicesAvailable == 0) {
            return true;
        } else {
            // Request code 0 is used here, so handleActivityResult does not match a result from
            // this dialog.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, context, 0);
            if (dialog != null) {
                ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
                errorDialogFragment.dialog = dialog;
                errorDialogFragment.show(context.getSupportFragmentManager(), "error");
            }
            return false;
        }
    }

    /**
     * Returns true only for REQUEST_CODE_PLAY_SERVICES with RESULT_OK, and then clears
     * currentListener without calling onSuccess. For any other result under that code it calls
     * onFailure, leaves the listener set and returns false, as it does for every other request
     * code.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case REQUEST_CODE_PLAY_SERVICES:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        currentListener = null;
                        return true;
                    default:
                        if (currentListener != null) {
                            currentListener.onFailure();
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * With a resolution, launches it under REQUEST_CODE_PLAY_SERVICES, and a failed launch is only
     * printed. Without one, shows the error dialog under the same code, so its result also reaches
     * handleActivityResult.
     */
    public static void resolveLocationSettings(BaseToolbarActivity context, ConnectionResult status) {
        if (status.hasResolution()) {
            try {
                if (status.hasResolution()) {
                    context.startIntentSenderForResult(status.resolution.getIntentSender(), REQUEST_CODE_PLAY_SERVICES, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status.errorCode, context, REQUEST_CODE_PLAY_SERVICES);
            if (dialog != null) {
                ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
                errorDialogFragment.dialog = dialog;
                errorDialogFragment.show(context.getSupportFragmentManager(), "error");
            }
        }
    }

    public interface ResultListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Shared by requestLocationUpdates, its settings callback and handleActivityResult; it is
     * cleared after onSuccess or onFailure in the callback and after an OK result.
     */
    private static ResultListener currentListener = null;

    public static synchronized void requestLocationUpdates(final Activity activity, GoogleApiClient googleApiClient, LocationRequest locationRequest, ResultListener resultListener) {
        // An earlier listener is replaced without being notified, so a request that has not
        // finished when the next one starts gets no callback.
        currentListener = resultListener;
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.locationRequests.add(locationRequest);
        builder.alwaysShow = true;
        // The answer arrives later on this callback; status codes other than the three handled
        // call nothing and leave the listener set.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, new LocationSettingsRequest(builder.locationRequests, builder.alwaysShow, builder.needBle, null)).setResultCallback(new ResultCallback() {
            @Override
            public final void onResult(Result result) {
                final Status status = ((LocationSettingsResult) result).status;
                switch (status.statusCode) {
                    case 0:
                        // Success
                        if (currentListener != null) {
                            currentListener.onSuccess();
                            currentListener = null;
                        }
                        break;
                    case 6:
                        // the user can resolve the settings problem
                        try {
                            // With no resolution, nothing is launched and the listener is neither
                            // called nor cleared.
                            if (status.resolution != null) {
                                // handleActivityResult takes the answer under this request code.
                                activity.startIntentSenderForResult(status.resolution.getIntentSender(), REQUEST_CODE_PLAY_SERVICES, null, 0, 0, 0);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            if (currentListener != null) {
                                currentListener.onFailure();
                                currentListener = null;
                            }
                        }
                        break;
                    case 8502:
                        // the settings cannot be changed
                        if (currentListener != null) {
                            currentListener.onFailure();
                            currentListener = null;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Request code for the resolution screens and the error dialog launched here;
     * handleActivityResult matches results by it.
     */
    private static final int REQUEST_CODE_PLAY_SERVICES = 9000;

    /**
     * Wraps a prepared Dialog so the fragment manager shows it; a recreated fragment, which has no
     * dialog, closes itself.
     */
    public static final class ErrorDialogFragment extends DialogFragment {

        /**
         * Set by the helper after construction and before show; it is not saved with the fragment
         * state.
         */
        Dialog dialog = null;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // dismissAllowingStateLoss is used because this can run after the activity state is
            // saved; the default dialog is returned only because a Dialog must be returned.
            if (dialog == null) {
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            return dialog;
        }
    }
}
