/*
 * Uploads pending synthesis records and marks them sent instead of deleting them. sendAction loads
 * the ready-state records through the database helper from SekorManager, serializes the whole list
 * with Gson and passes that JSON to the API. onSuccess walks the same stored list, sets each
 * record's state to sent and writes it back by id. onFailed only logs.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.data.sql.exception.SynthesisException;
import com.solraria.car.control.exception.SekorException;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;
import com.google.gson.Gson;

import java.util.List;

import unnamed.AppLogger;

public class SendSynthesisRestAdapter extends BaseRestAdapter {

    private static final String TAG = "SendSynthesisRestAdapter";

    /**
     * Kept between sendAction and onSuccess so that exactly the uploaded objects get marked. It
     * stays null on a fresh adapter whose load threw.
     */
    private List<SynthesisObject> mSynthesisObjects;

    public SendSynthesisRestAdapter(Context context, Intent intent, Bundle data) {
        super(context, intent, data);
    }

    @Override
    public void sendAction(SekorAPI service, String token_fixed, String date_formatted) {
        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");

        try {
            String select = "synthesis.synthesis_state = ?";
            String[] selectArgs = { Integer.toString(CarControlContract.SYNTHESIS_EXTRA_STATE_READYTOSEND) };

            mSynthesisObjects = SekorManager.getInstance().getDB().getListSynthesisAndVehicle(getContext(), null, select, selectArgs);

            Gson gson = new Gson();
            // An empty list still serializes, to "[]", and is sent; only a SynthesisException
            // skips the request.
            String syntesisArray = gson.toJson(mSynthesisObjects);

            mRestObject = service.sendSynthesis(token_fixed, date_formatted, syntesisArray);

        } catch (SynthesisException e) {
            AppLogger.log(Log.WARN, TAG, "sendAction() SynthesisException::" + e.getLocalizedMessage());
            isRequestExecuted = false;
        }

        super.sendAction();
    }

    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        if (mSynthesisObjects != null) {
            for (SynthesisObject synthesis : mSynthesisObjects) {
                // The state is changed on the in-memory object first, so the update written below
                // carries the new state.
                synthesis.setState(CarControlContract.SYNTHESIS_EXTRA_STATE_SENT);

                try {
                    String where = "_id = ?";
                    String[] whereArgs = { Long.toString(synthesis.getId()) };

                    SekorManager.getInstance().getDB().updateObject(getContext(), "synthesis", synthesis, where, whereArgs);
                } catch (SekorException e) {
                    AppLogger.log(Log.WARN, TAG, "onSuccess() SekorException::" + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
    }
}
