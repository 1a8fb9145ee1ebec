/*
 * Downloads the user's bookings and replaces one of two local lists with them. The "tostart"
 * intent flag is sent with the request, and the reply's toStart value then picks the list. True
 * selects next_bookings with the CONTISERVER state; false selects list_bookings with the
 * CLIENTSERVER state. The delete helpers remove the old bookings of that state together with their
 * vehicles before insertBooking stores each new booking and its vehicle.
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
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import java.util.List;

import unnamed.AppLogger;

public class GetNextBookingRestAdapter extends BaseRestAdapter {

    private static final String TAG = "GetNextBookingRestAdapter";
    public GetNextBookingRestAdapter(Context pContext, Intent pIntent, Bundle prReturnBundle) {
        super(pContext, pIntent, prReturnBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String appKey, String userKey) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        // A missing extra defaults to false, which asks for the to-come list.
        mRestObject = api.getNextBookings(appKey, userKey,
                getIntent().getBooleanExtra("tostart", false));

        super.sendAction();
    }

    @Override
    protected void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        // Insert result data into DB
        if (mRestObject.bookings.size() > 0) {
            AppLogger.log(Log.VERBOSE, TAG, "onSuccess() Received " + mRestObject.bookings.size() + " bookings");

            // The branch follows the reply's toStart, not the intent extra, and insertBooking
            // reads the same value, so the deletes and inserts target the same list.
            if (mRestObject.toStart) {
                deleteBookingToStart();
            } else {
                deleteBookingToCome();

            }
            for (BookingObject booking : mRestObject.bookings) {
                insertBooking(booking);
            }
        }
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message + ", Error code: " + mRestObject.errorCode);

        // toStart can be null on failure, and then nothing is deleted; testing it directly would
        // throw on unboxing.
        if (mRestObject.toStart != null) {
            if (mRestObject.toStart) {
                deleteBookingToStart();
            } else {
                deleteBookingToCome();

            }
        }
    }


    /**
     * Deletes the vehicles first, because their ids come from the booking rows that are deleted
     * afterwards.
     */
    private void deleteBookingToStart() {
        try {
            List<BookingObject> lBooking = SekorManager.getInstance().getDB().getListBooking(
                    getContext(),
                    null,
                    "bookings_state = ?",
                    new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_CONTISERVER)},
                    null);
            //delete vehicle when toStart
            for (BookingObject booking : lBooking) {
                SekorManager.getInstance().getDB().deleteObject(
                        getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(booking.getVehicleId())});
            }

            SekorManager.getInstance().getDB().deleteObject(
                    getContext(),
                    "next_bookings",
                    "bookings_state = ?",
                    new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_CONTISERVER)});

        } catch (BookingException e) {
            AppLogger.log(Log.ERROR, TAG, "deleteBookingToStart() BookingException: " + e.getLocalizedMessage());
        }

    }

    /**
     * Same order as deleteBookingToStart, for the CLIENTSERVER state, and it ends by removing rows
     * from list_bookings.
     */
    private void deleteBookingToCome() {
        try {

            //delete vehicle when toCome
            List<BookingObject> lBooking = SekorManager.getInstance().getDB().getListBooking(
                    getContext(),
                    null,
                    "bookings_state = ?",
                    new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_CLIENTSERVER)},
                    null);

            for (BookingObject booking : lBooking) {
                SekorManager.getInstance().getDB().deleteObject(
                        getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(booking.getVehicleId())});
            }

            SekorManager.getInstance().getDB().deleteObject(
                    getContext(),
                    "list_bookings",
                    "bookings_state = ?",
                    new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_CLIENTSERVER)});
        } catch (BookingException e) {
            AppLogger.log(Log.ERROR, TAG, "deleteBookingToCome() BookingException: " + e.getLocalizedMessage());
        }
    }

    /**
     * Example: with toStart true the booking goes to next_bookings in the CONTISERVER state; with
     * false it goes to list_bookings in the CLIENTSERVER state.
     */
    private void insertBooking(BookingObject booking) {
        String tableName;
        if (mRestObject.toStart) {
            tableName = "next_bookings";
            booking.setState(CarControlContract.BOOKING_EXTRA_STATE_CONTISERVER);
        } else {
            tableName = "list_bookings";
            booking.setState(CarControlContract.BOOKING_EXTRA_STATE_CLIENTSERVER);
        }
        // End parking is cleared on every stored booking, whatever the server sent.
        booking.setEndParking(null);

        VehicleObject vehicle = booking.getVehicleObject();
        vehicle.setState(CarControlContract.VEHICLE_EXTRA_STATE_BOOKED);
        //insert and save the id inside the booking
        booking.setVehicleId(SekorManager.getInstance().getDB().insertObject(
                getContext(),
                "vehicle",
                vehicle));

        //insert into booking
        SekorManager.getInstance().getDB().insertObject(
                getContext(),
                tableName,
                booking);
    }
}
