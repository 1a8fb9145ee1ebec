/*
 * Asks the server which vehicles are free in a time window and caches them locally. sendAction
 * sends the "startTime" and "endTime" intent extras and any optional search criteria. onSuccess
 * then replaces the cached search results with the vehicles in the reply.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppLogger;

public class GetFreeVehicleRestAdapter extends BaseRestAdapter {

    private static final String TAG = "GetFreeVehicleRestAdapter";
    public GetFreeVehicleRestAdapter(Context pContext, Intent pIntent, Bundle prReturnBundle) {
        super(pContext, pIntent, prReturnBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String appKey, String userKey) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        // A criterion is added only when its extra is present, under the same key name.
        // String.valueOf turns any extra type into text, so a numeric range of 5 becomes "5".
        Map<String, String> mapAdditionnalCriteria = new HashMap<>();
        if (getIntent().hasExtra("gpsLat") ) {
            mapAdditionnalCriteria.put("gpsLat", String.valueOf(getIntent().getExtras().get("gpsLat")));
        }
        if (getIntent().hasExtra("gpsLong") ) {
            mapAdditionnalCriteria.put("gpsLong", String.valueOf(getIntent().getExtras().get("gpsLong")));
        }
        if (getIntent().hasExtra("vehicleClass") ) {
            mapAdditionnalCriteria.put("vehicleClass", String.valueOf(getIntent().getExtras().get("vehicleClass")));
        }
        if (getIntent().hasExtra("range") ) {
            mapAdditionnalCriteria.put("range", String.valueOf(getIntent().getExtras().get("range")));
        }
        mRestObject = api.getFreeVehicles(appKey, userKey,
                getIntent().getStringExtra("startTime"),
                getIntent().getStringExtra("endTime"),
                mapAdditionnalCriteria);

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        // Insert result data into DB
        if (mRestObject.vehicles.size() > 0)
        {
            // Only vehicles in the create-booking state are removed, so vehicles stored in other
            // states stay.
            SekorManager.getInstance().getDB().deleteObject(
                    getContext(),
                    "vehicle",
                    "vehicle_state = ?",
                    new String[] { Integer.toString(CarControlContract.VEHICLE_EXTRA_STATE_CREATEBOOKING) });

            for (VehicleObject vehicle : mRestObject.vehicles)
            {
                // Tagging each inserted vehicle with this state lets the next successful search
                // delete exactly these rows.
                vehicle.setState(CarControlContract.VEHICLE_EXTRA_STATE_CREATEBOOKING);
                
                SekorManager.getInstance().getDB().insertObject(
                        getContext(),
                        "vehicle",
                        vehicle);
            }
        }
    }

    @Override
    public void onFailed() {
        // A failure only logs; cached vehicles are kept.
        AppLogger.log(Log.WARN,TAG, "onFailed()");
    }
}
