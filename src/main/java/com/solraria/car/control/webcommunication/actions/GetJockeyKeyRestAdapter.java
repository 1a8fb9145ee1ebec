/*
 * Fetches jockey keys from the server and passes each one both to the caller and to local storage.
 * For each key in the reply, onSuccess builds a Bundle for the return bundle and a ContentValues
 * row for the shared-keys content URI. When a key carries a vehicle, a vehicle row in the sharing
 * state is inserted first, and the key row records that vehicle's VIN.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.webcommunication.actions.data.RestObject;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class GetJockeyKeyRestAdapter extends BaseRestAdapter {

    private static final String TAG = "GetJockeyKeyRestAdapter";

    public GetJockeyKeyRestAdapter(Context pContext, Intent pIntent, Bundle prReturnBundle) {
        super(pContext, pIntent, prReturnBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String appKey, String userKey) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        mRestObject = api.getJockeyKeys(appKey, userKey);

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        //add every key in the bundle to return and then in DB
        for (RestObject.SharedKey sharedKey : mRestObject.sharedKeys) {
            Bundle bKey = new Bundle();
            bKey.putString("tempKey", sharedKey.tempKey);
            if (sharedKey.mileageLimit != null) {
                bKey.putString("mileageLimit", sharedKey.mileageLimit);
            }
            if (sharedKey.dateLimit != null) {
                bKey.putString("dateLimit", sharedKey.dateLimit);
            }

            bKey.putString("ownerCellphone", sharedKey.ownerCellphone);
            bKey.putString("ownerName", sharedKey.ownerName);
            // Each pass puts its bundle under the same "oneTempKey" key, so with several keys the
            // caller receives only the last one.
            returnBundle.putBundle("oneTempKey", bKey);

            // The 7 is only an initial capacity; this code puts at most five key columns, and
            // "tempKey" is not stored.
            ContentValues shareKeyValues = new ContentValues(7);

            // Null limits are left out of the row instead of being written as null.
            if (sharedKey.mileageLimit != null) {
                shareKeyValues.put(
                        "sharedkeys_mileageLimit",
                        sharedKey.mileageLimit);
            }

            if (sharedKey.dateLimit != null) {
                shareKeyValues.put(
                        "sharedkeys_dateLimit",
                        sharedKey.dateLimit);
            }

            shareKeyValues.put(
                    "sharedkeys_ownerCellphone",
                    sharedKey.ownerCellphone);

            shareKeyValues.put(
                    "sharedkeys_ownerName",
                    sharedKey.ownerName);
            // Without a vehicle, the key row gets no VIN and no vehicle row is inserted.
            if (sharedKey.vehicleObject != null)
            {
                // The VIN is the only value tying the stored key to its vehicle row.
                shareKeyValues.put(
                        "sharedkeys_vehicleVIN",
                        sharedKey.vehicleObject.getVin());

                ContentValues vehicleValues = new ContentValues();

                //status
                vehicleValues.put("vehicle_state", CarControlContract.VEHICLE_EXTRA_STATE_SHARING);
                //brand
                vehicleValues.put("vehicle_brand", sharedKey.vehicleObject.getBrand());
                //model
                vehicleValues.put("vehicle_model", sharedKey.vehicleObject.getModel());
                //name
                vehicleValues.put("vehicle_name", sharedKey.vehicleObject.getName());
                //type
                vehicleValues.put("vehicle_type", sharedKey.vehicleObject.getType());
                //locking
                vehicleValues.put("vehicle_lockingSystem", sharedKey.vehicleObject.getLockingSystem());
                //vin
                vehicleValues.put("vehicle_vin", sharedKey.vehicleObject.getVin());
                //gpsLat
                vehicleValues.put("vehicle_gpsLat", sharedKey.vehicleObject.getGpsLat());
                //gpsLong
                vehicleValues.put("vehicle_gpsLong", sharedKey.vehicleObject.getGpsLong());
                //plate
                vehicleValues.put("vehicle_plate", sharedKey.vehicleObject.getPlate());
                //classType
                vehicleValues.put("vehicle_class", sharedKey.vehicleObject.getClassType());
                // The vehicle row is inserted before the key row that names its VIN.
                getContext().getContentResolver().insert(CarControlContract.VEHICLE_URI, vehicleValues);
            }
            getContext().getContentResolver().insert(CarControlContract.KEYSHARED_URI, shareKeyValues);
        }
    }

    @Override
    public void onFailed() {
        // A failure only logs; nothing is stored or returned.
        AppLogger.log(Log.WARN,TAG, "onFailed() Message: "+mRestObject.message);
    }

}
