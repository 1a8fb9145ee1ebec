/*
 * Counts BLE scan failures and action requests that have not yet been confirmed, and broadcasts an
 * error to the app each time a counter reaches three. The counter is then reset to zero.
 * onScanSucceed and onActionProcessed also reset their counter, so only an unbroken run of
 * failures or requests raises the error. The broadcast uses the SekorManager.ACTION_RECEIVER
 * action and carries a "resultData" bundle holding the command and return code as strings.
 */
package com.solraria.car.control.data.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;

import unnamed.AppLogger;

public class BluetoothCrashManager {
    private static final String TAG = "BluetoothCrashManager";
    private Context mContext;
    private int scanFailedCounter = 0;
    private int requestActionCounter = 0;

    public BluetoothCrashManager(Context context) {
        this.mContext = context;
    }

    public void onScanFailed() {
        this.scanFailedCounter++;
        // The counter returns to zero after each broadcast, so a run of failures broadcasts at the
        // 3rd, 6th, 9th and so on.
        if (this.scanFailedCounter == 3) {
            broadcastEventToApplication(null, SekorManager.Command.BLE_CONNECTION, SekorManager.ReturnCode.BLE_OPERATION_ISSUE);
            this.scanFailedCounter = 0;
        }
    }

    public void onScanSucceed() {
        this.scanFailedCounter = 0;
    }

    /**
     * randomAction picks the command reported: BLE_CONNECTION when true, BLE_OPERATION when false.
     * The return code is BLE_OPERATION_ISSUE either way.
     */
    public void onRequestAction(boolean randomAction) {
        this.requestActionCounter++;
        if (this.requestActionCounter == 3) {
            if (randomAction) {
                broadcastEventToApplication(null, SekorManager.Command.BLE_CONNECTION, SekorManager.ReturnCode.BLE_OPERATION_ISSUE);
            } else {
                broadcastEventToApplication(null, SekorManager.Command.BLE_OPERATION, SekorManager.ReturnCode.BLE_OPERATION_ISSUE);
            }
            this.requestActionCounter = 0;
        }
    }

    public void onActionProcessed() {
        this.requestActionCounter = 0;
    }

    private void broadcastEventToApplication(Bundle bundle, SekorManager.Command command, SekorManager.ReturnCode returnCode) {
        Intent intent = new Intent(SekorManager.ACTION_RECEIVER);
        // Every call in this class passes a null bundle with a non-null command and code, so a
        // fresh bundle is created each time.
        if (bundle == null && command != null && returnCode != null) {
            bundle = new Bundle();
        }
        if (bundle != null) {
            bundle.putString("resultCode", returnCode.toString());
            bundle.putString("resultMethod", command.toString());
            intent.putExtra("resultData", bundle);
            AppLogger.log(Log.VERBOSE, TAG, "broadcastEventToApplication() Start");
            if (this.mContext != null) {
                this.mContext.sendBroadcast(intent);
            } else {
                AppLogger.log(Log.WARN, TAG, "broadcastEventToApplication() Context is null, send broadcast aborted");
            }
        } else {
            AppLogger.log(Log.WARN, TAG, "broadcastEventToApplication() Method and return code have not been declared");
        }
    }
}
