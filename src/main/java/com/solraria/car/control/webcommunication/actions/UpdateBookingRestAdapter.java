/*
 * Sends a booking-update request for the booking id taken from the intent and stores the returned
 * booking and vehicle locally. onSuccess first updates the stored rows, setting state 3, a cleared
 * end parking and the current action date; if that throws SekorException it deletes the booking
 * row and inserts fresh vehicle and booking rows. The booking key and idBookingConti go back
 * through the return bundle, while a failure is only logged.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppLogger;

public class UpdateBookingRestAdapter extends BaseRestAdapter {

    private static final String TAG = "UpdateBookingRestAdapter";
    /**
     * Set from the "idBooking" extra in sendAction; it is the bookings_id_ext_client value that
     * keys the update and the delete.
     */
    private String idBookingExt;

    public UpdateBookingRestAdapter(Context context, Intent intent, Bundle returnBundle) {
        super(context, intent, returnBundle);
    }

    @Override
    public void sendAction(SekorAPI sekorAPI, String email, String password) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        // The same extra is read again below as the request argument.
        idBookingExt = getIntent().getStringExtra("idBooking");
        mRestObject = sekorAPI.updateBooking(email,
                password,
                getIntent().getStringExtra("idBooking"),
                getIntent().getStringExtra("dlkeyAuthorization"));
        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        try {
            // Relies on sendAction having set idBookingExt, since every booking write here is
            // keyed on it.
            updateBooking(getContext(), mRestObject.booking, 3, 3);
        } catch (SekorException e) {
            AppLogger.log(Log.WARN, TAG, "onSuccess() SekorException on Update " + e.getLocalizedMessage());
            // If the update throws, new vehicle and booking rows replace any stored booking row.
            SekorManager.getInstance().getDB().deleteObject(getContext(), "next_bookings", "bookings_id_ext_client = ?", new String[]{idBookingExt});
            insertObject(getContext(), mRestObject.booking, 3, 3);
        }
        returnBundle.putString("key", mRestObject.booking.getKey());
        returnBundle.putInt("idBooking", mRestObject.booking.getIdBookingConti());
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Error: " + mRestObject.errorCode + ", Message: " + mRestObject.message);
    }

    /**
     * Unlike insertObject, this path also stamps the action date, using a pattern that ends with
     * the zone offset such as +0100.
     */
    private void updateBooking(Context context, BookingObject bookingObject, int bookingState, int vehicleState) throws SekorException {
        bookingObject.setState(bookingState);
        bookingObject.setEndParking(null);
        bookingObject.setActionDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Calendar.getInstance().getTime()));
        VehicleObject vehicleObject = bookingObject.getVehicleObject();
        vehicleObject.setState(vehicleState);
        // The booking is written before the vehicle. If the vehicle update throws, the caller
        // replaces the booking row with an insert.
        SekorManager.getInstance().getDB().updateObject(context, "next_bookings", bookingObject, "bookings_id_ext_client = ?", new String[]{idBookingExt});
        // The vehicle row is matched by the VIN of the reply booking's vehicle; from onSuccess
        // this is the same object as bookingObject.
        SekorManager.getInstance().getDB().updateObject(context, "vehicle", vehicleObject, "vehicle_vin = ?", new String[]{mRestObject.booking.getVehicleObject().getVin()});
    }

    /**
     * The vehicle is inserted first so the value insertObject returns can be set as the booking's
     * vehicle id before the booking row is inserted; no action date is set on this path.
     */
    private void insertObject(Context context, BookingObject bookingObject, int bookingState, int vehicleState) {
        bookingObject.setState(bookingState);
        bookingObject.setEndParking(null);
        VehicleObject vehicleObject = bookingObject.getVehicleObject();
        vehicleObject.setState(vehicleState);
        bookingObject.setVehicleId(SekorManager.getInstance().getDB().insertObject(context, "vehicle", vehicleObject));
        SekorManager.getInstance().getDB().insertObject(context, "next_bookings", bookingObject);
    }
}
