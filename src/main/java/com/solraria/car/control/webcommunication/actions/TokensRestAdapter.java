/*
 * Fetches the account's token list with the given credentials and, on success, inserts each
 * returned token into the tokens table; a failure is only logged and writes nothing.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class TokensRestAdapter extends BaseRestAdapter {
    private static final String TAG = "TokensRestAdapter";

    public TokensRestAdapter(Context context, Intent intent, Bundle returnBundle) {
        super(context, intent, returnBundle);
    }

    @Override
    public void sendAction(SekorAPI sekorAPI, String email, String password) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        // Unlike the booking adapters, this request uses no intent extras, only the credentials.
        mRestObject = sekorAPI.getTokens(email, password);
        super.sendAction();
    }

    @Override
    protected void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        // A reply without a tokens field stores nothing.
        if (mRestObject.tokens != null) {
            for (TokenObject tokenObject : mRestObject.tokens) {
                // Each token is a separate insert, in the order the reply lists them.
                SekorManager.getInstance().getDB().insertObject(getContext(), "tokens", tokenObject);
            }
        }
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed()");
    }
}
