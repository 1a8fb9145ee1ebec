/*
 * Sends the user's public key in a single API call, as two strings taken from the launching
 * intent. It keeps no state, and success and failure are only logged.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class SendUserPublicKeyRestAdapter extends BaseRestAdapter {

    private static final String TAG = "SendUserPublicKeyRestAdapter";

    public SendUserPublicKeyRestAdapter(Context context, Intent intent, Bundle data) {
        super(context, intent, data);
    }

    @Override
    public void sendAction(SekorAPI service, String token_fixed, String date_formatted) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        // getStringExtra yields null for a missing extra, and that null is passed to the API
        // unchanged.
        mRestObject = service.sendUserPublicKey(token_fixed, date_formatted, getIntent().getStringExtra("modulusKey"), getIntent().getStringExtra("exponentKey"));

        super.sendAction();
    }

    @Override
    protected void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
    }
}
