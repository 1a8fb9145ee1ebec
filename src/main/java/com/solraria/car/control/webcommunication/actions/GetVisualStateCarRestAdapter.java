/*
 * Requests the server's visual state records for the vehicle of the locally stored booking whose
 * state is 3, and mirrors them into the visual report table through the content resolver.
 * sendAction resolves the VIN from the database, keeps the API response in mRestObject and then
 * hands over to the base class; onSuccess and onFailed later read that same mRestObject. Stored
 * rows are replaced as a set, so a successful but empty response leaves the previous pictures in
 * place.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import unnamed.AppLogger;

public class GetVisualStateCarRestAdapter extends BaseRestAdapter {

    private static final String TAG = "GetVisualStateCarRestAdapter";

    public GetVisualStateCarRestAdapter(Context context, Intent inputIntent, Bundle outputBundle) {
        super(context, inputIntent, outputBundle);
    }

    @Override
    public void sendAction(SekorAPI api, String token, String userID) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        try {
            // Only the VIN column is projected because the VIN is the single value this request
            // needs from the booking and vehicle lookup.
            String[] projection = new String[]{"vehicle_vin"};
            BookingObject b = SekorManager.getInstance().getDB().getBookingAndVehicle(getContext(),
                    projection, "bookings_state = ?",
                    new String[]{"3"});
            mRestObject = api.getVisualStateCar(token, userID,
                    b.getVehicleObject().getVin());
        } catch (SekorException se) {
            AppLogger.log(Log.ERROR, TAG, "sendAction() SekorException: " + se.getLocalizedMessage());
            // A failed lookup leaves mRestObject unassigned by this call and clears
            // isRequestExecuted, yet super.sendAction() below still runs.
            isRequestExecuted = false;
        } catch (BookingException be) {
            AppLogger.log(Log.ERROR, TAG, "sendAction() BookingException: " + be.getLocalizedMessage());
            isRequestExecuted = false;
        }

        super.sendAction();

    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");
        //store VisualStateCar
        if (mRestObject.visualStateCarObjects.size() > 0) {
            //delete the previously received images then insert the new ones
            getContext().getContentResolver().delete(CarControlContract.VISUALREPORT_URI,
                    "visualReports_state = ?",
                    new String[]{Integer.toString(CarControlContract.VISUALREPORT_EXTRA_STATE_OLDTEMP)});
            // Every inserted row gets the same OLDTEMP state that the delete above matches, so the
            // next non-empty response removes exactly this batch; for example, 3 pictures stored
            // now are all deleted before the next list is inserted.
            for (VisualStateCarObject vsco : mRestObject.visualStateCarObjects) {
                ContentValues values = new ContentValues(2);
                values.put("visualReports_picturePath", vsco.getPicturePath());
                values.put("visualReports_carVin", vsco.getVin());
                values.put("visualReports_pictureRemarks", vsco.getPictureRemarks());
                values.put("visualReports_state", CarControlContract.VISUALREPORT_EXTRA_STATE_OLDTEMP);

                getContext().getContentResolver().insert(CarControlContract.VISUALREPORT_URI, values);
            }
        } else {
            AppLogger.log(Log.WARN, TAG, "onSuccess() No visualStateCar received");
        }
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
    }
}
