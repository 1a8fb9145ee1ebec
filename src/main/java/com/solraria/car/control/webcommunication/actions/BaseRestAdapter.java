package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.webcommunication.actions.data.RestObject;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

/**
 * Base for one web request: a subclass sets mRestObject, then calls sendAction() to route the
 * result.
 */
public abstract class BaseRestAdapter {
    private static final String TAG = "BaseRestAdapter";

    /** Context of the Application **/
    private Context mContext;

    /** Intent that starts the request **/
    private Intent mIntent;

    /** Result of the web service call **/
    RestObject mRestObject;

    /**
     * Boolean to know if the request should be executed or not
     */
    boolean isRequestExecuted = true;

    /**
     * Bundle returned with the result
     */
    Bundle returnBundle;

    BaseRestAdapter(Context context, Intent intent, Bundle bundle) {
        returnBundle = bundle;
        mContext = context;
        mIntent = intent;
    }

    /**
     * Send the action to central service
     *
     * @param sekorAPI    Service that do the request
     * @param authHeader  Authentication header
     * @param adapterName Adapter name
     */
    public abstract void sendAction(SekorAPI sekorAPI, String authHeader, String adapterName);

    /**
     * To execute when the remote service return OK
     */
    protected abstract void onSuccess();

    /**
     * To execute when the remote service return NOT OK
     */
    public abstract void onFailed();

    /**
     * @return Application context
     */
    Context getContext() {
        return mContext;
    }

    /**
     * @return Intent of the action
     */
    Intent getIntent() {
        return mIntent;
    }

    /**
     * Neither callback runs when mRestObject is null; it is replaced by error 999, whether the
     * request was skipped or gave no result.
     */
    void sendAction() {
        if (mRestObject != null && mRestObject.success) {
            AppLogger.log(Log.INFO, TAG, "sendAction() Webservice operation OK");
            onSuccess();
        } else if (mRestObject != null) {
            AppLogger.log(Log.WARN, TAG, "sendAction() Webservice operation return error: " + mRestObject.errorCode + ", message: " + mRestObject.message);
            onFailed();
        }
        else {
            if(!isRequestExecuted) {
                AppLogger.log(Log.WARN, TAG, "sendAction() Webservice has not been called because no need to");
            } else {
                AppLogger.log(Log.ERROR, TAG, "sendAction() Webservice with unknown error");
            }
            mRestObject = new RestObject();
            mRestObject.errorCode = SekorWSConsts.RETURNCODE_UNKNOWNERROR;
        }
    }

    /**
     * @return Language set in the application
     */
    String getLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_language", "en");
    }

    /**
     * @return Bundle with the result
     */
    public Bundle getReturnBundle() {
        return returnBundle;
    }

    /**
     * To return the error code
     *
     * @return The error code of the request
     */
    public int getReturnCode() {
        // 1 means success; failures return the server error code, so a server code of 1 would look
        // like success.
        int returnCode;
        if (mRestObject != null && mRestObject.success) {
            AppLogger.log(Log.INFO, TAG, "getReturnCode() Webservice operation OK");
            returnCode = SekorWSConsts.RETURNCODE_OK_WS;
        } else if (mRestObject != null) {
            AppLogger.log(Log.WARN, TAG, "getReturnCode() Webservice operation return error: " + mRestObject.errorCode + ", message: " + mRestObject.message);
            returnCode = mRestObject.errorCode;
        }
        else {
            AppLogger.log(Log.ERROR, TAG, "getReturnCode() super.sendAction() has not been called in @override method");
            // 999 is also used in sendAction for a missing result.
            returnCode = SekorWSConsts.RETURNCODE_UNKNOWNERROR;
        }
        return returnCode;
    }

    public void setRestObject(RestObject mRestObject) {
        this.mRestObject = mRestObject;
    }
}
