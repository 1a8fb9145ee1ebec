/*
 * Submits a new booking request built from the calling Intent's extras and only logs the outcome;
 * these callbacks write nothing from the response to the local database. insertBooking holds the
 * steps for storing a booking together with its vehicle marked as booked.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class NewBookingRestAdapter extends BaseRestAdapter {

    private static final String TAG = "NewBookingRestAdapter";

    public NewBookingRestAdapter(Context context, Intent inputIntent, Bundle outputBundle) {
        super(context, inputIntent, outputBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String token, String userID) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        // startParking and endParking fall back to the string "0" when the extra is absent, and
        // privateVehicleUsage falls back to false; vin, startTime and endTime are passed as read,
        // so an absent one is passed as null.
        mRestObject = api.newBooking(token, userID, getIntent().getStringExtra("vin"),
                getIntent().getStringExtra("startTime"), getIntent().getStringExtra("endTime"),
                getIntent().hasExtra("startParking") ? getIntent().getStringExtra("startParking") : "0",
                getIntent().hasExtra("endParking") ? getIntent().getStringExtra("endParking") : "0",
                getIntent().getBooleanExtra("privateVehicleUsage", false));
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

    private void insertBooking(Context ct, BookingObject b) {
        VehicleObject vo = b.getVehicleObject();
        vo.setState(CarControlContract.VEHICLE_EXTRA_STATE_BOOKED);

        // The vehicle row goes in first so that its returned value can be set as the booking's
        // vehicle id before the booking row is inserted.
        long lg = SekorManager.getInstance().getDB().insertObject(ct,
                "vehicle", vo);
        b.setVehicleId(lg);

        SekorManager.getInstance().getDB().insertObject(ct, "next_bookings", b);
    }
}
