/*
 * Registers the user with the server from Intent extras and stores the returned customer as the
 * local customer record. onSuccess overwrites the existing customer row by its _id, or inserts a
 * row when the lookup raises CustomerException; onFailed passes the server's message back to the
 * caller.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.databaseobject.CustomerObject;
import com.solraria.car.control.data.sql.exception.CustomerException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class RegisterUserRestAdapter extends BaseRestAdapter {

    private static final String TAG = "RegisterUserRestAdapter";

    public RegisterUserRestAdapter(Context context, Intent inputIntent, Bundle outputBundle) {
        super(context, inputIntent, outputBundle);
    }


    @Override
    public void sendAction(SekorAPI api, String token, String userID) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        // The userID argument is not sent; the request carries the username, password and
        // gcm_regid extras plus the token.
        mRestObject = api.registerUser(getIntent().getStringExtra("username"),
                getIntent().getStringExtra("password"), token,
                getIntent().getStringExtra("gcm_regid"));
        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        try {
            // The lookup has no selection, so the customer row that getCustomer returns is the one
            // overwritten, matched by its _id.
            CustomerObject c = SekorManager.getInstance().getDB().getCustomer(getContext(), null, null, null);
            SekorManager.getInstance().getDB().updateObject(getContext(), "customerInfo", mRestObject.customer,
                    "_id = ?", new String[]{Long.toString(c.getId())});

        } catch (SekorException se) {
            // A SekorException is only logged, so the server's customer is not stored in that
            // case; only a CustomerException leads to the insert below.
            AppLogger.log(Log.WARN, TAG, "onSuccess() SekorException on Update: " + se.getLocalizedMessage());
        } catch (CustomerException ce) {
            AppLogger.log(Log.WARN, TAG, "onSuccess() CustomerException on Update: " + ce.getLocalizedMessage());
            SekorManager.getInstance().getDB().insertObject(getContext(), "customerInfo", mRestObject.customer);
        }
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
        // The caller reads the server's failure text from the customerMessage key.
        returnBundle.putString("customerMessage", mRestObject.message);
    }
}
