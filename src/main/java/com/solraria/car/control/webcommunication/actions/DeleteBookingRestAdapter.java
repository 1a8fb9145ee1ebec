/*
 * Cancels a booking on the web service and mirrors the result in the local database. sendAction
 * takes the booking id from the Intent and keeps it in a field for the callbacks. When the server
 * confirms the deletion, onSuccess removes the booking and its vehicle locally and asks for fresh
 * booking data; when the call fails, onFailed only stamps the booking with the time of the
 * attempt.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppLogger;

public class DeleteBookingRestAdapter extends BaseRestAdapter {
    private static final String TAG = "DeleteBookingRestAdapter";

    private String idBookingExt;

    public DeleteBookingRestAdapter(Context context, Intent intent, Bundle returnBundle ) {
        super(context, intent, returnBundle);
    }

    @Override
    public void sendAction(SekorAPI sekorAPI, String authHeader, String adapterName) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        idBookingExt = getIntent().getStringExtra("idBookingExt");
        mRestObject = sekorAPI.deleteBooking(authHeader, adapterName, idBookingExt);
        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        // A successful call that does not report the booking as deleted changes nothing locally.
        if (mRestObject.booking.getDeleted()) {
            try {
                // Read before any delete, because both the table to clean and the vehicle id come
                // from this row.
                BookingObject bookingObject = SekorManager.getInstance().getDB().getBooking(
                        getContext(),
                        null,
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt});

                String table = "next_bookings";
                // Bookings in the client-server state are stored in list_bookings; all other
                // states are removed from next_bookings.
                if (bookingObject.getState() == CarControlContract.BOOKING_EXTRA_STATE_CLIENTSERVER) {
                    table = "list_bookings";
                }

                SekorManager.getInstance().getDB().deleteObject(
                        getContext(),
                        table,
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt}
                );

                SekorManager.getInstance().getDB().deleteObject(
                        getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(bookingObject.getVehicleId())}
                );

                // Try to get last and next booking
                SekorManager.getInstance().doGetNextBooking(getContext(), true);
                // Both refresh calls, first with true and then with false, come after the
                // deletions, so the data they fetch is requested once this booking is already gone
                // from the local tables.
                SekorManager.getInstance().doGetNextBooking(getContext(), false);
            } catch (SekorException e) {
                AppLogger.log(Log.ERROR, TAG, "onSuccess() SekorException: " + e.getLocalizedMessage());
            } catch (BookingException e) {
                AppLogger.log(Log.ERROR, TAG, "onSuccess() BookingException: " + e.getLocalizedMessage());
            }

        }
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);

        // The booking stays in next_bookings; only its action date is set, to the current time in
        // the device's default time zone.
        BookingObject bookingObject = new BookingObject();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        bookingObject.setActionDate(sdf.format(Calendar.getInstance().getTime()));

        try {
            SekorManager.getInstance().getDB().updateObject(
                    getContext(),
                    "next_bookings",
                    bookingObject,
                    "bookings_id_ext_client = ?",
                    new String[]{idBookingExt}
            );
        } catch (SekorException e) {
            // UnknownError is an Error, not an Exception, so nothing in this class catches it; it
            // propagates out of onFailed and through sendAction to the code that started the
            // request.
            throw new UnknownError("Failed to update booking: " + idBookingExt);
        }
    }
}
