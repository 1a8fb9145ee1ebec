/*
 * Fetches the parking list from the server and, when it is not empty, replaces the whole local
 * parkings table with it.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.databaseobject.ParkingObject;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class GetParkingRestAdapter extends BaseRestAdapter {

    private static final String TAG = "GetParkingRestAdapter";

    public GetParkingRestAdapter(Context pContext, Intent pIntent, Bundle prReturnBundle) {
        super(pContext, pIntent, prReturnBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String appKey, String userKey) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        mRestObject = api.getParkings(appKey, userKey);

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG,"onSuccess()");

        // Insert result data into DB
        if (mRestObject.parkings.size() > 0) {
            AppLogger.log(Log.DEBUG, TAG,"onSuccess() Size of parking "+ mRestObject.parkings.size());
            SekorManager.getInstance().getDB().deleteObject(getContext(), "parkings", null, null);
            for (ParkingObject parking : mRestObject.parkings) {
                SekorManager.getInstance().getDB().insertObject(getContext(), "parkings", parking);
            }
        } else {
            AppLogger.log(Log.WARN, TAG, "onSuccess() No parking received");
        }
    }

    @Override
    public void onFailed() {
        // A failure only logs; the stored parkings are kept.
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: "+ mRestObject.message);
    }

}
