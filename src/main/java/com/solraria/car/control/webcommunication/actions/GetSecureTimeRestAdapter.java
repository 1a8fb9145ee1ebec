/*
 * Requests a time value from the server for the "vin" and "random" intent extras and returns it to
 * the caller under the "time" key of the return bundle.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class GetSecureTimeRestAdapter extends BaseRestAdapter {

    private static final String TAG = "GetSecureTimeRestAdapter";

    public GetSecureTimeRestAdapter(Context pContext, Intent pIntent, Bundle prReturnBundle) {
        super(pContext, pIntent, prReturnBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String appKey, String userKey) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        mRestObject = api.getSecureTime(appKey, userKey,
                getIntent().getStringExtra("vin"),
                getIntent().getStringExtra("random"));

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        // Return the received time to the caller
        if ((mRestObject.time != null) && (!mRestObject.time.equals(""))) {
             returnBundle.putString("time", mRestObject.time);
        } else {
            AppLogger.log(Log.WARN, TAG, "onSuccess() No parking received");
        }
    }

    @Override
    public void onFailed() {
        // A failure only logs the server message.
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: "+ mRestObject.message);
    }

}
