/*
 * Sends a car-key sharing request whose phone number, authorization, date limit and mileage limit
 * all come from the launching intent's extras. It keeps no state, and success and failure are only
 * logged.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class ShareCarKeyRestAdapter extends BaseRestAdapter {

    private static final String TAG = "ShareCarKeyRestAdapter";

    public ShareCarKeyRestAdapter(Context context, Intent intent, Bundle data) {
        super(context, intent, data);
    }

    @Override
    public void sendAction(SekorAPI service, String token_fixed, String date_formatted) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        // Bundle.getString gives null for a missing key and getInt gives 0, so an absent
        // mileageLimit is sent as 0.
        mRestObject = service.shareCarKey(token_fixed, date_formatted, getIntent().getExtras().getString("phoneNumber"),
                getIntent().getExtras().getString("authorization"), getIntent().getExtras().getString("dateLimit"),
                getIntent().getExtras().getInt("mileageLimit"));

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
    }
}
