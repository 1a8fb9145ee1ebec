/*
 * Asks the server whether the user has a started booking and keeps the local booking, vehicle and
 * token tables in line with the answer. On success the returned booking is written with booking
 * and vehicle state 3, updating the local row that matches its client booking id or inserting a
 * new pair when none matches. The stored token is then replaced, and both booking ids go back to
 * the caller in returnBundle. On the no-started-booking code, the local state-3 booking's vehicle
 * row, all synthesis rows, that booking's row and all tokens are deleted. idBookingExt carries the
 * client id from onSuccess into updateBookingAndVehicle.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class IsStartedBookingRestAdapter extends BaseRestAdapter {

    private static final String TAG = "IsStartedBookingRestAdapter";
    /**
     * Set in onSuccess before updateBookingAndVehicle runs, which uses it as both the lookup key
     * and the update key.
     */
    private String idBookingExt;

    public IsStartedBookingRestAdapter(Context context, Intent inputIntent, Bundle outputBundle) {
        super(context, inputIntent, outputBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String token, String userID) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        mRestObject = api.isStartedBooking(token, userID);
        super.sendAction();
    }

    @Override
    protected void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        try {
            idBookingExt = mRestObject.startedBooking.getIdBookingClient();
            // Any SekorException here, including the wrapped BookingException when no local row
            // matches idBookingExt, falls back to inserting.
            updateBookingAndVehicle(mRestObject.startedBooking, 3, 3);

        } catch (SekorException se) {
            AppLogger.log(Log.WARN, TAG, "onSuccess() SekorException on Update: " + se.getLocalizedMessage());
            insertBookingAndVehicle(mRestObject.startedBooking, 3, 3);
        }

        //delete all the old tokens
        SekorManager.getInstance().getDB().deleteObject(getContext(), "tokens", null, null);
        //insert the new token
        SekorManager.getInstance().getDB().insertObject(getContext(), "tokens", mRestObject.token);
        //set the extras returned to the caller
        returnBundle.putString("idBooking", Integer.toString(mRestObject.startedBooking.getIdBookingConti()));
        returnBundle.putString("idBookingExt", mRestObject.startedBooking.getIdBookingClient());

    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message + ", Error code: " + mRestObject.errorCode);
        //on error code 202 the locally stored started booking and its related data are deleted
        if (mRestObject.errorCode == SekorWSConsts.RETURNCODE_NOSTARTEDBOOKING) {
            try {
                // The booking is read first because its vehicle id and client booking id are the
                // keys for the deletes that follow; if this lookup raises BookingException, none
                // of the deletes run.
                BookingObject b = SekorManager.getInstance().getDB().getBookingAndVehicle(getContext(), null,
                        "bookings_state = ?", new String[]{"3"});
                SekorManager.getInstance().getDB().deleteObject(getContext(), "vehicle",
                        "_id = ?", new String[]{Long.toString(b.getVehicleId())});
                SekorManager.getInstance().getDB().deleteObject(getContext(), "synthesis",
                        null, null);
                SekorManager.getInstance().getDB().deleteObject(getContext(), "next_bookings",
                        "bookings_id_ext_client= ?", new String[]{b.getIdBookingClient()});
                SekorManager.getInstance().getDB().deleteObject(getContext(), "tokens",
                        null, null);
            } catch (SekorException se) {
                AppLogger.log(Log.WARN, TAG, "SekorException: " + se.getMessage());
            } catch (BookingException be) {
                AppLogger.log(Log.WARN, TAG, "BookingException: " + be.getMessage());
            }
        }
    }

    /**
     * Changes b in place before the lookup, so when the lookup fails, the booking handed to the
     * insert already carries the new states.
     */
    private void updateBookingAndVehicle(BookingObject b, int bookingStateValue, int vehicleStateValue) throws SekorException {
        //set the new booking state and vehicle state
        b.setState(bookingStateValue);
        b.setEndParking(null);
        b.getVehicleObject().setState(vehicleStateValue);
        //check if we already have some booking information stored on the handy

        BookingObject oldValue;
        try {
            oldValue = SekorManager.getInstance().getDB().getBookingAndVehicle(getContext(), null, "bookings_id_ext_client = ?", new String[]{idBookingExt});

            //update the old booking states, keeping the link to the stored vehicle
            b.setVehicleId(oldValue.getVehicleId());
            // The vehicle row is chosen by the locally stored vehicle id, not by anything in the
            // server response; for example, if the local booking points at vehicle row 7, row 7 is
            // overwritten and the booking row keeps 7 as its link.
            SekorManager.getInstance().getDB().updateObject(getContext(), "vehicle", b.getVehicleObject(), "_id = ?", new String[]{Long.toString(oldValue.getVehicleId())});
            SekorManager.getInstance().getDB().updateObject(getContext(), "next_bookings", b, "bookings_id_ext_client = ?", new String[]{idBookingExt});
        } catch (BookingException be) {
            throw new SekorException(be.getMessage());

        }

    }

    private void insertBookingAndVehicle(BookingObject b, int bookingStateValue, int vehicleStateValue) {
        //set the new booking state and vehicle state
        b.setState(bookingStateValue);
        b.setEndParking(null);
        b.getVehicleObject().setState(vehicleStateValue);

        //insert the new booking states
        long lg = SekorManager.getInstance().getDB().insertObject(getContext(), "vehicle", b.getVehicleObject());
        b.setVehicleId(lg);
        SekorManager.getInstance().getDB().insertObject(getContext(), "next_bookings", b);
    }

}
