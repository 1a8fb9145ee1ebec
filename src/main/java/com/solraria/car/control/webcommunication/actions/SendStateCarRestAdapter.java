/*
 * Uploads every pending car-state inspection report in one request and deletes those reports in
 * onSuccess. sendAction queries the report provider for rows in the ready-to-send state. It turns
 * each row into a JSON object of booking, identity, date, cleanliness, remarks and damage flags,
 * and passes the array to the API with the VIN of the last row read. While reading, it records the
 * largest row id, which onSuccess uses as the upper bound of its delete, so both methods share
 * that field and must run in that order. onFailed only logs, leaving the rows for a later attempt.
 */
package com.solraria.car.control.webcommunication.actions;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;

public class SendStateCarRestAdapter extends BaseRestAdapter {

    private static final String TAG = "SendStateCarRestAdapter";
    /** Highest row id sent, so that reports saved during the request stay pending. */
    private long lastSentId;

    public SendStateCarRestAdapter(Context context, Intent intent, Bundle data) {
        super(context, intent, data);
    }

    /**
     * Builds the request from the ready rows and stores the API call's result in mRestObject. On
     * an empty result or a JSON error it clears isRequestExecuted instead and leaves mRestObject
     * unassigned here. The token and date strings go to the API untouched.
     */
    @Override
    public void sendAction(SekorAPI service, String token_fixed, String date_formatted) {

        AppLogger.log(Log.VERBOSE, TAG, "sendAction()");
        // Request body wrapper: its only content is the single key stateCarArray, holding one
        // object per report, and it is filled only when at least one row was read.
        JSONObject sendDict = new JSONObject();
        // The loop reassigns this on every pass, and it is read only inside the non-empty branch,
        // which is why Java accepts it without an initial value.
        String vinCarLast;

        try {
            // State 1 marks a report waiting to be sent; onSuccess deletes with the same filter,
            // up to the last row sent, so both must change together.
            String select = "reports_state = ?";
            // Selection arguments must be strings, so the state constant is formatted; onSuccess
            // builds the same argument the same way.
            String[] selectArgs = { Integer.toString(CarControlContract.REPORT_EXTRA_STATE_READYTOSEND) };

            // A null projection fetches every column, which the getColumnIndex lookups below
            // depend on. No sort order is given, so row order is whatever the provider returns,
            // and that order decides both the array order and which VIN ends up in vinCarLast.
            Cursor mCursor = getContext().getContentResolver().query(CarControlContract.REPORT_URI, null, select, selectArgs, null);

            // A null cursor and a query with no rows both take the else branch, so no request is
            // made when nothing is pending.
            if (mCursor != null && mCursor.moveToFirst()) {

                JSONArray stateCarArray = new JSONArray();

                do {

                    JSONObject item = new JSONObject();

                    // The booking id is copied without the NULL check that plate and VIN get
                    // below.
                    item.put("idBooking", mCursor.getString(mCursor.getColumnIndex("reports_id_booking")));

                    // Plate and VIN are optional: a SQL NULL column leaves the key out of the item
                    // rather than writing a null value.
                    if (!mCursor.isNull(mCursor.getColumnIndex("reports_plate"))) {
                        item.put("plate", mCursor.getString(mCursor.getColumnIndex("reports_plate")));
                    }

                    if (!mCursor.isNull(mCursor.getColumnIndex("reports_carVin"))) {
                        item.put("vin", mCursor.getString(mCursor.getColumnIndex("reports_carVin")));
                    }

                    // Overwritten per row, so after the loop it holds the last row's VIN. With
                    // rows for two cars, the request parameter names only one of them, while each
                    // item keeps its own vin key.
                    vinCarLast = mCursor.getString(mCursor.getColumnIndex("reports_carVin"));
                    // With ids read in the order 3, 7, 5 this ends at 7, so onSuccess deletes rows
                    // 3, 5 and 7 but not a row 8 stored while the request was running. The field
                    // starts at 0 and only ever grows.
                    lastSentId = Math.max(lastSentId, mCursor.getLong(mCursor.getColumnIndex("_id")));

                    // These four are copied as stored strings with no conversion. The JSON keys
                    // drop the reports_ prefix and, for the cleanliness fields, start with a
                    // capital letter.
                    item.put("dateState", mCursor.getString(mCursor.getColumnIndex("reports_date")));
                    item.put("CleannessExt", mCursor.getString(mCursor.getColumnIndex("reports_cleannessExt")));
                    item.put("CleannessInt", mCursor.getString(mCursor.getColumnIndex("reports_cleannessInt")));
                    item.put("Remarks", mCursor.getString(mCursor.getColumnIndex("reports_remarks")));

                    // Lights
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_light_damaged")).equals("1")) {
                        // Every damage flag below follows one rule: a stored value of exactly "1"
                        // adds the key with the string "true", not a JSON boolean, and any other
                        // stored string such as "0" leaves the key out, so the server receives
                        // only raised flags. The key is always the column name without its
                        // reports_ prefix, and a new flag needs both a column and a block
                        // following this pattern.
                        item.put("Front_left_light_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_light_scuff")).equals("1")) {
                        item.put("Front_left_light_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_light_not_working")).equals("1")) {
                        item.put("Front_left_light_not_working", "true");
                    }

                    // Twelve light keys in all: front left, front right, back left and back right,
                    // each with damaged, scuff and not_working.
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_light_damaged")).equals("1")) {
                        item.put("Front_right_light_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_light_scuff")).equals("1")) {
                        item.put("Front_right_light_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_light_not_working")).equals("1")) {
                        item.put("Front_right_light_not_working", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_light_damaged")).equals("1")) {
                        item.put("Back_left_light_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_light_scuff")).equals("1")) {
                        item.put("Back_left_light_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_light_not_working")).equals("1")) {
                        item.put("Back_left_light_not_working", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_light_damaged")).equals("1")) {
                        item.put("Back_right_light_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_light_scuff")).equals("1")) {
                        item.put("Back_right_light_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_light_not_working")).equals("1")) {
                        item.put("Back_right_light_not_working", "true");
                    }

                    // Windows
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_glass_damaged")).equals("1")) {
                        // Windows are six panes, front, back and four side glasses, each with
                        // damaged and broken. A row with only Front_glass_broken set to "1" adds
                        // just {"Front_glass_broken":"true"} from this group.
                        item.put("Front_glass_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_glass_broken")).equals("1")) {
                        item.put("Front_glass_broken", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_glass_damaged")).equals("1")) {
                        item.put("Back_glass_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_glass_broken")).equals("1")) {
                        item.put("Back_glass_broken", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_front_glass_damaged")).equals("1")) {
                        item.put("Left_front_glass_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_front_glass_broken")).equals("1")) {
                        item.put("Left_front_glass_broken", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_rear_glass_damaged")).equals("1")) {
                        item.put("Left_rear_glass_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_rear_glass_broken")).equals("1")) {
                        item.put("Left_rear_glass_broken", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_front_glass_damaged")).equals("1")) {
                        item.put("Right_front_glass_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_front_glass_broken")).equals("1")) {
                        item.put("Right_front_glass_broken", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_rear_glass_damaged")).equals("1")) {
                        item.put("Right_rear_glass_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_rear_glass_broken")).equals("1")) {
                        item.put("Right_rear_glass_broken", "true");
                    }

                    // Rearviews
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_rearview_damaged")).equals("1")) {
                        // Three mirrors, left, front and right, each with damaged and missing, six
                        // keys.
                        item.put("Left_rearview_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_rearview_missing")).equals("1")) {
                        item.put("Left_rearview_missing", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_rearview_damaged")).equals("1")) {
                        item.put("Front_rearview_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_rearview_missing")).equals("1")) {
                        item.put("Front_rearview_missing", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_rearview_damaged")).equals("1")) {
                        item.put("Right_rearview_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_rearview_missing")).equals("1")) {
                        item.put("Right_rearview_missing", "true");
                    }

                    // Body
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_wing_scuff")).equals("1")) {
                        // Body parts carry scuff and battered: four wings and four doors plus
                        // front and back bumper and bonnet, twenty-four keys.
                        item.put("Front_left_wing_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_wing_battered")).equals("1")) {
                        item.put("Front_left_wing_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_front_door_scuff")).equals("1")) {
                        item.put("Left_front_door_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_front_door_battered")).equals("1")) {
                        item.put("Left_front_door_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_rear_door_scuff")).equals("1")) {
                        item.put("Left_rear_door_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Left_rear_door_battered")).equals("1")) {
                        item.put("Left_rear_door_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_wing_scuff")).equals("1")) {
                        item.put("Back_left_wing_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_wing_battered")).equals("1")) {
                        item.put("Back_left_wing_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_wing_scuff")).equals("1")) {
                        item.put("Front_right_wing_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_wing_battered")).equals("1")) {
                        item.put("Front_right_wing_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_front_door_scuff")).equals("1")) {
                        item.put("Right_front_door_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_front_door_battered")).equals("1")) {
                        item.put("Right_front_door_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_rear_door_scuff")).equals("1")) {
                        item.put("Right_rear_door_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Right_rear_door_battered")).equals("1")) {
                        item.put("Right_rear_door_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_wing_scuff")).equals("1")) {
                        item.put("Back_right_wing_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_wing_battered")).equals("1")) {
                        item.put("Back_right_wing_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_bumper_scuff")).equals("1")) {
                        item.put("Front_bumper_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_bumper_battered")).equals("1")) {
                        item.put("Front_bumper_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_bonnet_scuff")).equals("1")) {
                        item.put("Front_bonnet_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_bonnet_battered")).equals("1")) {
                        item.put("Front_bonnet_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_bumper_scuff")).equals("1")) {
                        item.put("Back_bumper_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_bumper_battered")).equals("1")) {
                        item.put("Back_bumper_battered", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_bonnet_scuff")).equals("1")) {
                        item.put("Back_bonnet_scuff", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_bonnet_battered")).equals("1")) {
                        item.put("Back_bonnet_battered", "true");
                    }

                    // Wheels
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_tire_flat")).equals("1")) {
                        // Each wheel has four flags, tire flat, tire bursted, rim damaged and
                        // hubcap missing, sixteen keys over four wheels. With the groups above,
                        // that makes seventy optional flag keys per item.
                        item.put("Front_left_tire_flat", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_tire_bursted")).equals("1")) {
                        item.put("Front_left_tire_bursted", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_rim_damaged")).equals("1")) {
                        item.put("Front_left_rim_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_left_hubcap_missing")).equals("1")) {
                        item.put("Front_left_hubcap_missing", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_tire_flat")).equals("1")) {
                        item.put("Front_right_tire_flat", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_tire_bursted")).equals("1")) {
                        item.put("Front_right_tire_bursted", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_rim_damaged")).equals("1")) {
                        item.put("Front_right_rim_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Front_right_hubcap_missing")).equals("1")) {
                        item.put("Front_right_hubcap_missing", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_tire_flat")).equals("1")) {
                        item.put("Back_left_tire_flat", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_tire_bursted")).equals("1")) {
                        item.put("Back_left_tire_bursted", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_rim_damaged")).equals("1")) {
                        item.put("Back_left_rim_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_left_hubcap_missing")).equals("1")) {
                        item.put("Back_left_hubcap_missing", "true");
                    }

                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_tire_flat")).equals("1")) {
                        item.put("Back_right_tire_flat", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_tire_bursted")).equals("1")) {
                        item.put("Back_right_tire_bursted", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_rim_damaged")).equals("1")) {
                        item.put("Back_right_rim_damaged", "true");
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("reports_Back_right_hubcap_missing")).equals("1")) {
                        item.put("Back_right_hubcap_missing", "true");
                    }

                    // The item is appended only after every field is set, so the array keeps
                    // cursor order with one entry per ready row.
                    stateCarArray.put(item);
                } while (mCursor.moveToNext());

                // Put once, after the loop, so the body holds the complete batch.
                sendDict.put("stateCarArray", stateCarArray);

                // The body is sent as a JSON string, not an object. The result lands in
                // mRestObject, which onFailed reads for its message.
                mRestObject = service.sendStateCar(token_fixed, date_formatted, vinCarLast, sendDict.toString());

            } else {
                // no car states for sending
                isRequestExecuted = false;
            }

            // Closed on both branches, since a non-null cursor with no rows still has to be
            // closed.
            if (mCursor != null) {
                mCursor.close();
            }

        } catch (JSONException e) {
            // A JSONException from any put aborts the whole batch: the flag is cleared and no row
            // is changed, so every row stays ready for the next call.
            AppLogger.log(Log.ERROR, TAG, "onSuccess() JSONException: " + e.getLocalizedMessage());
            isRequestExecuted = false;
        }

        // Reached on every path, including the empty and error cases, after isRequestExecuted has
        // been settled for this call.
        super.sendAction();
    }

    /**
     * Deletes only what sendAction could have included: rows still in the ready state with an id
     * no larger than lastSentId. Rows saved later with larger ids, and rows whose state changed,
     * are kept.
     */
    @Override
    public void onSuccess() {
        AppLogger.log(Log.INFO, TAG, "onSuccess()");

        // delete car state
        String select = "reports_state = ? AND _id <= ?";
        // The two string arguments match the two placeholders in order. The state value must stay
        // the same as the one in sendAction's query.
        String[] selectArgs = { Integer.toString(CarControlContract.REPORT_EXTRA_STATE_READYTOSEND), Long.toString(lastSentId) };

        // The number of deleted rows is not checked.
        getContext().getContentResolver().delete(CarControlContract.REPORT_URI, select, selectArgs);
    }

    /**
     * Leaves the reports untouched, so the next sendAction picks up the same rows. It reads the
     * message from mRestObject, so it relies on the API result set in sendAction.
     */
    @Override
    public void onFailed() {
        AppLogger.log(Log.WARN, TAG, "onFailed() Message: " + mRestObject.message);
    }
}
