/*
 * Fetches the server's public key and returns its modulus and exponent strings to the caller under
 * "modulusServerKey" and "exponentServerKey".
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class GetServerPublicKeyRestAdapter extends BaseRestAdapter {

    private static final String TAG = "GetServerPublicKeyRestAdapter";

    public GetServerPublicKeyRestAdapter(Context pContext, Intent pIntent, Bundle prReturnBundle) {
        super(pContext, pIntent, prReturnBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String appKey, String userKey) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        mRestObject = api.getServerPublicKey(appKey, userKey);

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        // Return the server key parts to the caller
        if (mRestObject.mServerPublicKey != null) {
             returnBundle.putString("modulusServerKey",  mRestObject.mServerPublicKey.modulusServerKey);
            returnBundle.putString("exponentServerKey",  mRestObject.mServerPublicKey.exponentServerKey);
        } else {
            AppLogger.log(Log.WARN, TAG, "onSuccess() No Server public key received");
        }
    }

    @Override
    public void onFailed() {
        // A failure only logs, and no key parts are returned.
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: "+ mRestObject.message);
    }

}
