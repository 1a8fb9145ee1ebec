/*
 * Reads and writes boolean flags in the app's default SharedPreferences, one key per flag, so
 * service, car connection, popup, BLE operation and key handover states survive restarts and can
 * be read by any component that holds a Context. Each getter logs the value it read at debug
 * level, and each setter logs before it writes. Setters use apply(), which updates the in-memory
 * preferences at once and writes to disk in the background, so a getter called right after a
 * setter already sees the new value.
 */
package com.solraria.car.control.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import unnamed.AppLogger;

public class StateTool {
    private static final String TAG = "StateTool";

    /**
     * Only read in this class; returns false when "bleServiceState" has never been stored.
     */
    public static boolean getBLEServiceState(Context context) {
        boolean serviceState = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("bleServiceState", false);
        AppLogger.log(Log.DEBUG, TAG, "getBLEServiceState() Service is started ? " + serviceState);
        return serviceState;
    }

    /**
     * Writes key "popupAlreadyConnected", the same key getADMLPopupViewStatus reads; the key name
     * differs from the method names, so both methods must change together if it is renamed.
     */
    public static void setADMLPopupViewStatus(Context context, boolean status) {
        AppLogger.log(Log.DEBUG, TAG, "setADMLPopupViewStatus() Set to " + status);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("popupAlreadyConnected", status);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install reports the popup as not yet shown.
     */
    public static boolean getADMLPopupViewStatus(Context context) {
        boolean serviceState = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("popupAlreadyConnected", false);
        AppLogger.log(Log.DEBUG, TAG, "getADMLPopupViewStatus() Is popup already diplayed ? " + serviceState);
        return serviceState;
    }

    /**
     * Pairs with setGPSServiceState on key "gpsServiceState" and returns false until that setter
     * has run once.
     */
    public static boolean getGPSServiceState(Context context) {
        boolean serviceState = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("gpsServiceState", false);
        AppLogger.log(Log.DEBUG, TAG, "getGPSServiceState() Service is started ? " + serviceState);
        return serviceState;
    }

    public static void setGPSServiceState(Context context, boolean state) {
        AppLogger.log(Log.DEBUG, TAG, "setGPSServiceState() Set to " + state);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("gpsServiceState", state);
        editor.apply();
    }

    /**
     * Pairs with setShakerServiceState on key "shakerServiceState" and returns false until that
     * setter has run once.
     */
    public static boolean getShakerServiceState(Context context) {
        boolean serviceState = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("shakerServiceState", false);
        AppLogger.log(Log.DEBUG, TAG, "getShakerServiceState() Service is started ? " + serviceState);
        return serviceState;
    }

    public static void setShakerServiceState(Context context, boolean state) {
        AppLogger.log(Log.DEBUG, TAG, "setShakerServiceState() Set to " + state);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("shakerServiceState", state);
        editor.apply();
    }

    /**
     * Pairs with setConnectedToCar on key "pref_connected_to_car" and defaults to false.
     */
    public static boolean isConnectedToCar(Context context) {
        boolean connected = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_connected_to_car", false);
        AppLogger.log(Log.DEBUG, TAG, "isConnectedToCar() Connected ? " + connected);
        return connected;
    }

    public static void setConnectedToCar(Context context, boolean state) {
        AppLogger.log(Log.DEBUG, TAG, "setConnectedToCar() Set to " + state);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("pref_connected_to_car", state);
        editor.apply();
    }

    /**
     * Unlike the other getters, this one defaults to true: until setBLEOperationInProcess has
     * stored a value, callers are told that an operation is in process.
     */
    public static boolean getBLEOperationInProcess(Context context) {
        boolean operationInProcess = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("bleOperationInProcess", true);
        AppLogger.log(Log.DEBUG, TAG, "getBLEOperationInProcess() Is operation in process ? " + operationInProcess);
        return operationInProcess;
    }

    public static void setBLEOperationInProcess(Context context, boolean state) {
        AppLogger.log(Log.DEBUG, TAG, "setBLEOperationInProcess() Set to " + state);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("bleOperationInProcess", state);
        editor.apply();
    }

    /**
     * Stored under "keyHangOverState", spelled differently from the method name;
     * setKeyHandoverState writes the same key, and the default is false.
     */
    public static boolean getKeyHandoverState(Context context) {
        boolean keyHandoverState = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("keyHangOverState", false);
        AppLogger.log(Log.DEBUG, TAG, "getKeyHandoverState() Key are handover ? " + keyHandoverState);
        return keyHandoverState;
    }

    public static void setKeyHandoverState(Context context, boolean state) {
        AppLogger.log(Log.DEBUG, TAG, "setKeyHandoverState() Set to " + state);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("keyHangOverState", state);
        editor.apply();
    }
}
