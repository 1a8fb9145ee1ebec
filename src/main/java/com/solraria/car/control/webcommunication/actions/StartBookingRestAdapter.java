/*
 * Sends a start-booking request for the booking named in the intent and mirrors the server's
 * answer in the local database. sendAction copies the external booking id into a field before the
 * request, and the callbacks use that id as the key for every next_bookings write, so they depend
 * on sendAction having run first. On success the returned booking and its vehicle are updated in
 * place, or inserted when the update throws, and the booking key goes back to the caller. On
 * failure the error code chooses between stamping the action date, marking the booking with state
 * 4, and deleting the stored booking.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppLogger;

public class StartBookingRestAdapter extends BaseRestAdapter {

    private static final String TAG = "StartBookingRestAdapter";
    /**
     * External client booking id from the "idBookingExt" extra; null until sendAction assigns it,
     * and used as the where-argument of the booking lookups, updates and delete below.
     */
    private String idBookingExt;

    public StartBookingRestAdapter(Context context, Intent intent, Bundle returnBundle) {
        super(context, intent, returnBundle);

    }

    @Override
    public void sendAction(SekorAPI sekorAPI, String email, String password) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        idBookingExt = getIntent().getStringExtra("idBookingExt");
        // The reply is kept in the inherited mRestObject field, which onSuccess and onFailed read
        // for the booking, token and error code.
        mRestObject = sekorAPI.startBooking(email,
                password,
                getIntent().getStringExtra("idBookingExt"),
                getIntent().getStringExtra("dlkeyAuthorization"),
                SekorManager.getInstance().getLanguage(getContext()));

        super.sendAction();
    }

    @Override
    protected void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        try {
            // Tries an update of the rows keyed by idBookingExt first; when that throws
            // SekorException the same reply booking is inserted as new vehicle and booking rows
            // instead. Both paths set booking and vehicle state to 3.
            updateBookingAndVehicle(mRestObject.booking, 3, 3);
        } catch (SekorException e) {
            AppLogger.log(Log.WARN, TAG, "onSuccess() SekorException on Update: " + e.getLocalizedMessage());
            insertBookingAndVehicle(mRestObject.booking, 3, 3);
        }
        SekorManager.getInstance().getDB().insertObject(getContext(), "tokens", mRestObject.token);
        // The caller gets the booking key and its idBookingConti through the shared return bundle.
        returnBundle.putString("key", mRestObject.booking.getKey());
        returnBundle.putInt("idBooking", mRestObject.booking.getIdBookingConti());
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message + ", Error code: " + mRestObject.errorCode);
        // Every code other than the already-started/unknown pair and the no-booking-to-start code
        // only stamps the current action date on the stored booking.
        switch (mRestObject.errorCode) {
            case SekorWSConsts.RETURNCODE_NOCONNECTION:
                AppLogger.log(Log.WARN, TAG, "onFailed() No connection");
                updateActionDate();
                break;
            case SekorWSConsts.RETURNCODE_CARINACTIVE:
                AppLogger.log(Log.WARN, TAG, "onFailed() Car is not enabled anymore");
                updateActionDate();
                break;
            case SekorWSConsts.RETURNCODE_KEYONANOTHERPHONE:
                AppLogger.log(Log.WARN, TAG, "onFailed() Key in another device");
                updateActionDate();
                break;
            case SekorWSConsts.RETURNCODE_BOOKINGALREADYSTARTED:
            case SekorWSConsts.RETURNCODE_UNKNOWNERROR:
                AppLogger.log(Log.WARN, TAG, "onFailed() Booking already started or unknown error");
                // A bare booking carrying just the action date and the client id is written, with
                // booking state 4 instead of 3.
                BookingObject bookingObject = new BookingObject();
                // Pattern "Z" appends the device's zone offset, such as +0100, after the seconds.
                bookingObject.setActionDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Calendar.getInstance().getTime()));
                bookingObject.setIdBookingClient(idBookingExt);
                try {
                    updateBookingAndVehicle(bookingObject, 4, 3);
                } catch (SekorException e) {
                    AppLogger.log(Log.WARN, TAG, "onFailed() SekorException(157): " + e.getLocalizedMessage());
                    insertBookingAndVehicle(bookingObject, 4, 3);
                }

                SekorManager.getInstance().getDB().insertObject(getContext(), "tokens", mRestObject.token);
                break;
            case SekorWSConsts.RETURNCODE_NOBOOKINGTOSTART:
                AppLogger.log(Log.WARN, TAG, "onFailed() No booking to start");
                // The stored booking row for this id is removed.
                SekorManager.getInstance().getDB().deleteObject(getContext(), "next_bookings", "bookings_id_ext_client = ?", new String[]{idBookingExt});
                break;
            case SekorWSConsts.RETURNCODE_HTTPCONTIERROR:
                AppLogger.log(Log.WARN, TAG, "onFailed() SeKoR site seems down");
                updateActionDate();
                break;
            case SekorWSConsts.RETURNCODE_HTTPCLIENTERROR:
                AppLogger.log(Log.WARN, TAG, "onFailed() Client site seems down");
                updateActionDate();
                break;
            default:
                AppLogger.log(Log.WARN, TAG, "onFailed() Non handled case");
                updateActionDate();
                break;
        }
    }

    /**
     * Sets the given states and clears end parking, then writes the vehicle before the booking.
     * The vehicle row is found through the vehicle id of the booking already stored under
     * idBookingExt, matched by its _id; if that lookup throws BookingException the trace is
     * printed and only the booking row is updated. A SekorException from either updateObject call
     * leaves this method and makes the caller fall back to an insert.
     */
    private void updateBookingAndVehicle(BookingObject bookingObject, int bookingState, int vehicleState) throws SekorException {
        bookingObject.setState(bookingState);
        bookingObject.setEndParking(null);
        bookingObject.getVehicleObject().setState(vehicleState);

        try {
            BookingObject previousBooking = SekorManager.getInstance()
                    .getDB()
                    .getBookingAndVehicle(getContext(), null, "bookings_id_ext_client = ?", new String[]{idBookingExt});
            SekorManager.getInstance().getDB().updateObject(getContext(), "vehicle", bookingObject.getVehicleObject(), "_id = ?", new String[]{Long.toString(previousBooking.getVehicleId())});
        } catch (BookingException e) {
            e.printStackTrace();
        }
        SekorManager.getInstance().getDB().updateObject(getContext(), "next_bookings", bookingObject, "bookings_id_ext_client = ?", new String[]{idBookingExt});
    }

    /**
     * Inserts the vehicle first because the value insertObject returns for it becomes the
     * booking's vehicle id, linking the booking row inserted next to that vehicle.
     */
    private void insertBookingAndVehicle(BookingObject bookingObject, int bookingState, int vehicleState) {
        bookingObject.setState(bookingState);
        bookingObject.setEndParking(null);
        VehicleObject vehicleObject = bookingObject.getVehicleObject();
        vehicleObject.setState(vehicleState);
        bookingObject.setVehicleId(SekorManager.getInstance().getDB().insertObject(getContext(), "vehicle", vehicleObject));
        SekorManager.getInstance().getDB().insertObject(getContext(), "next_bookings", bookingObject);
    }


    /**
     * Update the action date of the current booking ID in the DB.
     */
    private void updateActionDate() {
        BookingObject bookingObject = new BookingObject();
        bookingObject.setActionDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Calendar.getInstance().getTime()));
        try {
            // Only rows whose bookings_id_ext_client equals idBookingExt are touched; when none
            // can be updated the SekorException is logged and no row is inserted.
            SekorManager.getInstance().getDB().updateObject(getContext(), "next_bookings", bookingObject, "bookings_id_ext_client = ?", new String[]{idBookingExt});
        } catch (SekorException e) {
            AppLogger.log(Log.ERROR, TAG, "Failed to update booking: " + idBookingExt + ", booking not yet present on the phone, so do not update/insert anything");
        }
    }


}
