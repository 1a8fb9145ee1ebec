/*
 * Fetches the customer profile from the web service and stores it locally. On success it
 * overwrites the existing local customer row, or inserts a new row when no row can be read; on
 * failure local data is left unchanged.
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

public class CustomerRestAdapter extends BaseRestAdapter {
    private static final String TAG = "CustomerRestAdapter";

    public CustomerRestAdapter(Context context, Intent intent, Bundle returnBundle ) {
        super(context, intent, returnBundle);
    }

    @Override
    public void sendAction(SekorAPI sekorAPI, String authHeader, String adapterName) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        mRestObject = sekorAPI.getCustomer(authHeader, adapterName);
        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        try {
            // No selection is given, so the row overwritten is whichever customer row the database
            // helper returns, matched by its _id.
            CustomerObject customer = SekorManager.getInstance().getDB().getCustomer(getContext(), null, null, null);
            SekorManager.getInstance().getDB().updateObject(getContext(), "customerInfo", mRestObject.customer, "_id = ?", new String[]{Long.toString(customer.getId())});
        } catch (SekorException e) {
            AppLogger.log(Log.WARN, TAG, "onSuccess() SekorException on Update: " + e.getLocalizedMessage());
        } catch (CustomerException e) {
            AppLogger.log(Log.WARN, TAG, "onSuccess() CustomerException on Update: " + e.getLocalizedMessage());
            // Reached when reading the local customer throws CustomerException; the server copy is
            // then stored as a new row.
            SekorManager.getInstance().getDB().insertObject(getContext(), "customerInfo", mRestObject.customer);
        }
    }

    @Override
    public void onFailed() {
        // Only logs; the error code still reaches the caller through getReturnCode.
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
        // Do nothing
    }
}
