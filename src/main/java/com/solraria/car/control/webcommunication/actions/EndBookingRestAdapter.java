/*
 * Ends a booking on the server, then clears or flags the local booking data depending on the
 * reply. sendAction finds the local booking that is in the finished state and matches the
 * "idBookingExt" intent extra. It keeps that booking's client id in a field and sends the end
 * request with the vehicle position, end parking, end date and language. onSuccess and onFailed
 * both query by that stored id, so they depend on sendAction having run first and found the
 * booking. A closed booking, or the no-reservation-to-end error, removes the tokens and the
 * booking's vehicle; any other failure marks the booking with the failed-end state.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.R;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppLogger;

public class EndBookingRestAdapter extends BaseRestAdapter {

    private static final String TAG = "EndBookingRestAdapter";

    public EndBookingRestAdapter(Context pContext, Intent pIntent, Bundle prReturnBundle) {
        super(pContext, pIntent, prReturnBundle);
    }

    /**
     * Client booking id captured in sendAction and reused by both callbacks to find rows to delete
     * or update; it stays null if the lookup in sendAction throws.
     */
    private String idBookingExt;

    @Override
    public void sendAction(SekorAPI api, String appKey, String userKey) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        try {

            // Both conditions must hold, so a booking with this id that is not yet in the finished
            // state is not found and no request is built.
            final BookingObject booking = SekorManager.getInstance().getDB().getBookingAndVehicle(
                    getContext(),
                    null,
                    "bookings_state = ? AND bookings_id_ext_client = ?",
                    new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_FINISHED), getIntent().getStringExtra("idBookingExt")}
            );

            idBookingExt = booking.getIdBookingClient();

            // Coordinates come from the stored vehicle record and are sent as decimal strings,
            // e.g. a latitude of 48.85 is sent as "48.85".
            mRestObject = api.endBooking(appKey, userKey, booking.getIdBookingClient(),
                    Double.toString(booking.getVehicleObject().getGpsLat()),Double.toString(booking.getVehicleObject().getGpsLong()),
                    booking.getEndParking(), booking.getEndDate(), SekorManager.getInstance().getLanguage(getContext()));

        } catch (SekorException e) {
            AppLogger.log(Log.WARN, TAG, "sendAction() SekorException: " + e.getLocalizedMessage());
            // On a lookup failure mRestObject is not assigned here and the flag is cleared before
            // the base call below.
            isRequestExecuted = false;
        } catch (BookingException e) {
            AppLogger.log(Log.WARN, TAG, "sendAction() BookingException: " + e.getLocalizedMessage());
            isRequestExecuted = false;

        }

        // Runs on both the normal and the exception path, after the reply or the cleared flag is
        // in place.
        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        // Local data changes only when the server reports the booking closed; an open booking
        // leaves everything as it was.
        if (mRestObject.booking.getClosed()) {
            // A null selection removes every row of the tokens table, not only rows for this
            // booking.
            SekorManager.getInstance().getDB().deleteObject(getContext(), "tokens", null, null);

            try {
                // Looked up by client id alone, without the state filter, only to get the vehicle
                // id for the delete below.
                final BookingObject bookingObject = SekorManager.getInstance().getDB().getBookingAndVehicle(
                        getContext(),
                        null,
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt}
                );

                SekorManager.getInstance().getDB().deleteObject(getContext(), "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(bookingObject.getVehicleId())});

                // The synthesis table is emptied entirely on this path, but not on the failure
                // path.
                SekorManager.getInstance().getDB().deleteObject(getContext(),
                        "synthesis", null, null);

                // This delete uses the id returned in the reply rather than the id stored in
                // sendAction.
                SekorManager.getInstance().getDB().deleteObject(getContext(), "next_bookings",
                        "bookings_id_ext_client= ?",
                        new String[]{mRestObject.booking.getIdBookingClient()});

            } catch (SekorException e) {
                e.printStackTrace();
            } catch (BookingException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailed() {
        // A no-connection reply gets a localized message, so the log and the caller both see
        // readable text.
        if (mRestObject.errorCode == SekorWSConsts.RETURNCODE_NOCONNECTION) {
            mRestObject.message = (getContext().getString(R.string.no_network));
        }
        AppLogger.log(Log.WARN, TAG, "onFailed() Error: " + mRestObject.errorCode + ",Message: " + mRestObject.message);
        // The message is handed back to the caller under "customerMessage" whatever the error
        // code.
        returnBundle.putString("customerMessage", mRestObject.message);

        if (mRestObject.errorCode == SekorWSConsts.RETURNCODE_NORESERVATIONTOEND) /* Error 501: delete the token and the data of the booking */
        {
            SekorManager.getInstance().getDB().deleteObject(getContext(), "tokens",
                    null, null);

            try {
                // The vehicle id is read here, before the deletes that follow.
                final BookingObject bookingObject = SekorManager.getInstance().getDB().getBookingAndVehicle(
                        getContext(),
                        null,
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt}
                );

                SekorManager.getInstance().getDB().deleteObject(getContext(), "next_bookings",
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt});

                SekorManager.getInstance().getDB().deleteObject(getContext(), "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(bookingObject.getVehicleId())});

            } catch (SekorException e) {
                e.printStackTrace();
            } catch (BookingException e) {
                e.printStackTrace();
            }
        } else {
            // For any other error, an object carrying only the failed-end state and the current
            // action date is written to the matching next_bookings row.
            BookingObject bookingObject = new BookingObject();
            bookingObject.setState(CarControlContract.BOOKING_EXTRA_STATE_FAILEDEND);
            // The pattern yields local time in the form yyyy-MM-dd'T'HH:mm:ss followed by a
            // numeric zone offset such as +0200.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            bookingObject.setActionDate(simpleDateFormat.format(Calendar.getInstance().getTime()));
            try {
                SekorManager.getInstance().getDB().updateObject(getContext(), "next_bookings",
                        bookingObject, "bookings_id_ext_client = ?",
                        new String[]{idBookingExt});
            } catch (SekorException e) {
                AppLogger.log(Log.ERROR,TAG , "onFailed() SekorException: " +e.getLocalizedMessage());
            }

        }
    }

}
