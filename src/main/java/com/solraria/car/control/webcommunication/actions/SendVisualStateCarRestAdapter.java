/*
 * Uploads every pending visual inspection report in one request and deletes the uploaded ones in
 * onSuccess. sendAction loads the ready-state reports through the database helper, records the
 * largest id among them and sends them as one Gson JSON array. onSuccess deletes ready rows up to
 * that id, the same bounding scheme SendStateCarRestAdapter uses. onFailed only logs.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;
import com.solraria.car.control.data.sql.exception.VisualStateCarException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;

public class SendVisualStateCarRestAdapter extends BaseRestAdapter {

    private static final String TAG = "SendVisualStateCarRestAdapter";
    /** Highest row id sent, so that reports saved during the request stay pending. */
    private long lastSentId;

    public SendVisualStateCarRestAdapter(Context context, Intent intent, Bundle data) {
        super(context, intent, data);
    }

    @Override
    public void sendAction(SekorAPI service, String token_fixed, String date_formatted) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        Gson gson = new Gson();

        ArrayList<String> vins = new ArrayList<>();
        try {
            String select = "visualReports_state = ?";
            String[] selectArgs = { Integer.toString(CarControlContract.VISUALREPORT_EXTRA_STATE_READYTOSEND) };

            List<VisualStateCarObject> visualReports = SekorManager.getInstance().getDB().getListVisualStateCar(getContext(), null, select, selectArgs);

            // Ids 4, 9 and 6 leave lastSentId at 9, so a report with id 10 saved during the
            // request survives onSuccess.
            for (VisualStateCarObject visualReport : visualReports) {
                lastSentId = Math.max(lastSentId, visualReport.getId());
            }
            VisualStateCarObject[] visualReportsArray = visualReports.toArray(new VisualStateCarObject[visualReports.size()]); // fill the array
            String jsonSaveReport = gson.toJson(visualReportsArray);

            // The VIN parameter comes from the first report in list order, while the body carries
            // the whole array.
            mRestObject = service.sendVisualStateCar(token_fixed, date_formatted, visualReports.get(0).getVin(), jsonSaveReport);

        } catch (VisualStateCarException e) {
            AppLogger.log(Log.ERROR, TAG, "sendAction() VisualStateCarException: " + e.getLocalizedMessage());
            isRequestExecuted = false;
        }

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        // delete the visual car states sent
        getContext().getContentResolver().delete(CarControlContract.VISUALREPORT_URI, "visualReports_state = ? AND _id <= ?",
                new String[]{Integer.toString(CarControlContract.VISUALREPORT_EXTRA_STATE_READYTOSEND), Long.toString(lastSentId)});
    }

    /**
     * Reports are left in place, so a later sendAction reads them again.
     */
    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
    }
}
