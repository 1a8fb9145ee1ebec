/*
 * Asks the web service to end a booking that is already finished locally, then brings the local
 * database in line with the answer. sendAction loads the booking with its vehicle, sends the
 * vehicle's GPS position and parking details, and hands the result to the base class, which calls
 * onSuccess or onFailed. The booking id resolved in sendAction is kept in a field because onFailed
 * needs it later to find the rows to delete or update.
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

public class AskForEndBookingRestAdapter extends BaseRestAdapter {
    private static final String TAG = "AskForEndBookingRestAdapter";

    /**
     * Set only after the booking lookup succeeds; it stays null if the lookup in sendAction
     * throws.
     */
    private String idBookingExt;

    public AskForEndBookingRestAdapter(Context context, Intent intent, Bundle returnBundle) {
        super(context, intent, returnBundle);
    }

    @Override
    public void sendAction(SekorAPI sekorAPI, String authHeader, String adapterName) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        try {
            // The query must match both the finished state and the id passed in the Intent extra
            // "idBookingExt"; a booking with that id in any other state makes the lookup fail, and
            // no request is sent.
            BookingObject bookingObject = SekorManager.getInstance().getDB().getBookingAndVehicle(
                    getContext(),
                    null,
                    "bookings_state = ? AND bookings_id_ext_client = ?",
                    new String[]{
                            Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_FINISHED),
                            getIntent().getStringExtra("idBookingExt")
                    }
            );
            idBookingExt = bookingObject.getIdBookingClient();

            // Coordinates are sent as decimal strings from Double.toString, so 48.85 becomes
            // "48.85"; the language comes from SekorManager, not from the base class's
            // getLanguage().
            mRestObject = sekorAPI.askForEndBooking(
                    authHeader,
                    adapterName,
                    idBookingExt,
                    Double.toString(bookingObject.getVehicleObject().getGpsLat()),
                    Double.toString(bookingObject.getVehicleObject().getGpsLong()),
                    bookingObject.getEndParking(),
                    bookingObject.getVehiclePositionDetails(),
                    SekorManager.getInstance().getLanguage(getContext())
            );
        } catch (SekorException e) {
            AppLogger.log(Log.WARN, TAG, "sendAction() SekorException: " + e.getLocalizedMessage());
            // mRestObject stays unset here, so super.sendAction logs that the call was skipped and
            // stores the unknown-error result instead of calling onFailed.
            isRequestExecuted = false;
        } catch (BookingException e) {
            AppLogger.log(Log.WARN, TAG, "sendAction() BookingException: " + e.getLocalizedMessage());
            isRequestExecuted = false;
        }

        // Must run last, because it chooses between onSuccess and onFailed from the result
        // assigned above.
        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
    }

    @Override
    public void onFailed() {
        // A no-connection code replaces the server text with the localized no_network string, so
        // the message put in the bundle below can be shown to the user.
        if (mRestObject.errorCode == SekorWSConsts.RETURNCODE_NOCONNECTION) {
            mRestObject.message = getContext().getString(R.string.no_network);
        }
        AppLogger.log(Log.WARN, TAG, "onFailed() Error: " + mRestObject.errorCode + ",Message: " + mRestObject.message);

        returnBundle.putString("customerMessage", mRestObject.message);

        // The server has no booking to end, so the local copy is discarded. The booking is read
        // first because its vehicle id is needed to delete the vehicle row. The synthesis and
        // tokens tables are cleared completely (null selection), not just the rows for this
        // booking.
        if (mRestObject.errorCode == SekorWSConsts.RETURNCODE_NORESERVATIONTOEND) {
            try {
                BookingObject bookingObject = SekorManager.getInstance().getDB().getBookingAndVehicle(
                        getContext(),
                        null,
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt}
                );
                SekorManager.getInstance().getDB().deleteObject(
                        getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(bookingObject.getVehicleId())}
                );
                SekorManager.getInstance().getDB().deleteObject(getContext(), "synthesis", null, null);
                SekorManager.getInstance().getDB().deleteObject(
                        getContext(),
                        "next_bookings",
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt}
                );
                SekorManager.getInstance().getDB().deleteObject(getContext(), "tokens", null, null);
            } catch (SekorException e) {
                // Failures here are only printed; any deletions already done stay done.
                e.printStackTrace();
            } catch (BookingException e) {
                e.printStackTrace();
            }
        } else {
            // Update booking action date and state
            BookingObject bookingObject = new BookingObject();
            // Formatted in the device's default time zone with a numeric offset such as +0200,
            // unlike the UTC dates written by LocationTool.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            bookingObject.setActionDate(sdf.format(Calendar.getInstance().getTime()));
            // Any other error leaves the booking in next_bookings, marked in progress and stamped
            // with the time of this attempt.
            bookingObject.setState(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS);

            try {
                SekorManager.getInstance().getDB().updateObject(
                        getContext(),
                        "next_bookings",
                        bookingObject,
                        "bookings_id_ext_client = ?",
                        new String[]{idBookingExt}
                );
            } catch (SekorException e) {
                // A failed update is only logged; the caller still receives the error code through
                // getReturnCode.
                AppLogger.log(Log.ERROR, TAG, "onFailed() Failed to update booking: " + idBookingExt);
            }
        }
    }
}
