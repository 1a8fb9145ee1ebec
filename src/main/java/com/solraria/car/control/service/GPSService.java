/*
 * Runs as a started service that takes network and GPS location updates at an interval set in
 * preferences and compares each phone position with the stored position of the vehicle in use.
 * Depending on the distance it broadcasts PROXIMITY or AWAY to the BLE side, unless the
 * preferences say a vehicle is already connected, and it writes the phone's coordinates to the
 * in-progress bookings. When a provider is out of service, the service falls back to the last
 * known GPS position, then the network position, and stores only that. StateTool records the
 * running state, which is set on start and cleared in onDestroy.
 */
package com.solraria.car.control.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solraria.car.control.R;
import com.solraria.car.control.data.consts.SekorBLEConsts;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.tools.StateTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AppLogger;

/**
 * A service that continuously tracks the user's location
 * and alert BLE service when smartphone is away from car
 */
public class GPSService extends Service implements LocationListener {
    private static final String TAG = "GPSService";
    /**
     * Assigned in onStartCommand before the listener is registered; onLocationChanged reads it for
     * the distance threshold.
     */
    private SharedPreferences prefs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Get shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Set GPS boolean as On (running)
        StateTool.setGPSServiceState(this, true);

        // Let's continuously log user's location
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The interval preference is in seconds and is multiplied into the milliseconds that
        // requestLocationUpdates expects, so 30 becomes 30000. A minimum distance of 0 means
        // updates arrive on time alone, and both providers report to this same listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, prefs.getInt("pref_gps_interval",getResources().getInteger(R.integer.default_gps_recurrency_time)) * 1000, 0, this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, prefs.getInt("pref_gps_interval",getResources().getInteger(R.integer.default_gps_recurrency_time)) * 1000, 0, this);

        AppLogger.log(Log.VERBOSE,TAG,"onStartCommand() Start");
        // Restart the service and redeliver the intent if it gets killed
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Stopping the service leaves the BLE side with a final PROXIMITY signal rather than the
        // last distance result.
        AppLogger.log(Log.VERBOSE,TAG,"onDestroy() Start");
        // Send broadcast to BLE service, intent PROXIMITY
        sendProximityToBLEService(this, SekorBLEConsts.GPSDistance.PROXIMITY);
        // Remove all location updates request
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both providers were registered with this one listener, so a single call removes both
        // requests.
        locationManager.removeUpdates(this);
        // set GPS boolean as Off (Not running)
        // Should be done in onDestroy as it is called automatically when service is killed
        StateTool.setGPSServiceState(this,false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only runs when it is started.
        return null;
    }

    /**
     * Chooses a usable phone position, reads the in-use vehicle's position, sends a distance
     * signal and stores the phone's position in the in-progress bookings.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppLogger.log(Log.VERBOSE,TAG,"onLocationChanged() Location accuracy: " + (location != null ? location.getAccuracy() : null));
        // Init variable
        double lat = 0;
        double lon = 0;

        // Check if the location is accurate enough
        if (location == null || location.getAccuracy() >= 50F || location.getAccuracy() == 0) {
            // A fix counts as accurate only when its accuracy radius is above 0 and below 50 m.
            // Otherwise the last GPS fix is used if it reports an accuracy, or else the last
            // network fix, which gets no accuracy test.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Get last location from GPS
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Check if location is valid
            if ((lastKnownLocation != null) && (lastKnownLocation.getAccuracy() != 0)) {
                lat = lastKnownLocation.getLatitude();
                lon = lastKnownLocation.getLongitude();
            } else {
                // Get last location from network
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastKnownLocation != null) {
                    lat = lastKnownLocation.getLatitude();
                    lon = lastKnownLocation.getLongitude();
                }
            }
        } else {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }

        if (lat != 0 && lon != 0) {
            // Init variable
            Float lat2 = 0F;
            // The car coordinates stay 0 when no in-use vehicle row is found, and the branches
            // below treat that as an unknown car position.
            Float long2 = 0F;
            // Get last known car location
            Cursor vehicles = getContentResolver().query(CarControlContract.VEHICLE_URI, null, "vehicle_state = ?", new String[]{Integer.toString(CarControlContract.VEHICLE_EXTRA_STATE_INUSE)}, null);

            // Check if we found a car
            if (vehicles != null && vehicles.moveToFirst()) {
                // Extract position
                lat2 = vehicles.getFloat(vehicles.getColumnIndex("vehicle_gpsLat"));
                // Only the first row of the query is read, so if several vehicles are in use, the
                // first row returned decides the result.
                long2 = vehicles.getFloat(vehicles.getColumnIndex("vehicle_gpsLong"));
            }
            // Close cursor
            if (vehicles != null) {
                vehicles.close();
            }

            // Determine distance between the 2 point
            Float distance = getDistanceBetween2Points((float) lat, (float) lon, lat2, long2);

            // Check if distance is valid and position is saved in DB
            if (lat2 != 0 && long2 != 0 && distance <= prefs.getInt("pref_gps_distance_from_car", getResources().getInteger(R.integer.default_scan_distance_from_car))) {
                // Send broadcast to BLE service, intent PROXIMITY
                AppLogger.log(Log.DEBUG, TAG, "onLocationChanged() Alert BLE Service that smartphone is at " + distance + "m from car");
                // The threshold is the distance preference, compared in metres with the result of
                // getDistanceBetween2Points; with a 100 m preference, 80 m sends PROXIMITY and 150
                // m sends AWAY.
                sendProximityToBLEService(this, SekorBLEConsts.GPSDistance.PROXIMITY);
            } else if (lat2 != 0 && long2 != 0 && distance > prefs.getInt("pref_gps_distance_from_car", getResources().getInteger(R.integer.default_scan_distance_from_car))) {
                // Send broadcast to BLE service, intent OUT OF RANGE
                AppLogger.log(Log.DEBUG, TAG, "onLocationChanged() Alert BLE Service that smartphone is out of range, distance from car: " + distance);
                sendProximityToBLEService(this, SekorBLEConsts.GPSDistance.AWAY);
            } else if (lat2 == 0 && long2 == 0) {
                AppLogger.log(Log.DEBUG, TAG, "onLocationChanged() Alert BLE Service that smartphone doesn't know car location, so start scanning");
                // An unknown car position also sends PROXIMITY; only the case where exactly one
                // car coordinate is 0 reaches the final branch, which sends nothing.
                sendProximityToBLEService(this, SekorBLEConsts.GPSDistance.PROXIMITY);
            } else {
                AppLogger.log(Log.WARN, TAG, "onLocationChanged() No alert needed, distance from car : " + distance);
            }

            AppLogger.log(Log.DEBUG, TAG, "onLocationChanged() Saving location (lat=" + lat + ",long=" + lon + ") to DB");
            // Put these latitude and longitude to DB
            ContentValues values = new ContentValues(2);
            values.put("bookings_gpsLat", lat);
            values.put("bookings_gpsLong", lon);
            values.put("bookings_gpsAccuracy", location.getAccuracy());
            // Z adds the formatter's numeric zone offset, such as +0100, to the capture time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            values.put("bookings_gpsCaptureDate", sdf.format(cal.getTime()));
            // Every booking in the in-progress state gets this position, not just a single row.
            getContentResolver().update(CarControlContract.BOOKING_URI, values, "bookings_state = ?", new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS)});
        }
    }

    @Override
    public void onProviderDisabled(String status) {
    }

    @Override
    public void onProviderEnabled(String status) {
    }

    /**
     * Any status other than OUT_OF_SERVICE is logged as TEMPORARILY_UNAVAILABLE, including an
     * available provider; the block below runs only for the two outage states.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Init variable
        String statusMessage = status == LocationProvider.OUT_OF_SERVICE ? "OUT_OF_SERVICE" : "TEMPORARILY_UNAVAILABLE";

        AppLogger.log(Log.VERBOSE, TAG, "onStatusChanged() Status change to: " + statusMessage);

        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location;
            double lat = 0;
            double lon = 0;

            // Get last location, try with GPS
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The fallback order matches onLocationChanged, but here only the coordinates are
            // stored, with no accuracy, date or broadcast.
            if (location != null && location.getAccuracy() != 0) {
                AppLogger.log(Log.INFO, TAG, "onStatusChanged() Location is getting from last known GPS position");
                lat = location.getLatitude();
                lon = location.getLongitude();
            } else {
                AppLogger.log(Log.INFO, TAG, "onStatusChanged() Location is getting from last known Network position");
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                }
            }

            if (lat != 0 && lon != 0) {
                AppLogger.log(Log.DEBUG, TAG, "onStatusChanged() Saving location (lat=" + lat + ",long=" + lon + ") to DB");
                // Put these latitude and longitude to DB
                ContentValues values = new ContentValues(2);
                values.put("bookings_gpsLat", lat);
                values.put("bookings_gpsLong", lon);
                getContentResolver().update(CarControlContract.BOOKING_URI, values, "bookings_state = ?", new String[]{Integer.toString(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS)});
            }
        }
    }

    /**
     * Haversine great-circle distance: a is the squared half-chord, c is the angle in radians, and
     * the result is scaled by the Earth's radius in miles and then 1609 m per mile. Points 0.001°
     * of latitude apart give about 3958.75 × 0.00001745 × 1609 ≈ 111 m.
     */
    private float getDistanceBetween2Points(float lat1, float long1, float lat2, float long2) {
        // Earth radius, approximate in miles
        double earth_radius_miles = 3958.75;
        // Meters per mile
        double meter_conversion = 1609;
        // Init variable
        double dLat = Math.toRadians(lat2-lat1);
        double dLong = Math.toRadians(long2-long1);
        // Calculate approximate distance between 2 point
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLong/2) * Math.sin(dLong/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dDistance = earth_radius_miles * c;

        return (float) (dDistance * meter_conversion);
    }

    /**
     * Reads the same default preferences as prefs; false is used when the flag was never written.
     */
    private boolean isConnectedToVehicle(Context context) {
        // Get shared preferences
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isConnectedToVehicle", false);
    }

    /**
     * Broadcasts the enum's name under keyGPSAction only while no vehicle is marked as connected;
     * when one is connected it only logs.
     */
    private void sendProximityToBLEService(Context context, SekorBLEConsts.GPSDistance proximity) {
        // Create intent
        Intent intentBroadCast = new Intent("com.solraria.car.control.api.prox.BROADCAST");
        // Complete intent
        intentBroadCast.putExtra("keyGPSAction", proximity.toString());

        // Check if we are already connected to car
        if (! isConnectedToVehicle(context)) {
            AppLogger.log(Log.VERBOSE, TAG, "sendProximityToBLEService() Start");
            // Send broadcast
            if (context != null)
                context.sendBroadcast(intentBroadCast);
            else
                AppLogger.log(Log.WARN, TAG, "sendProximityToBLEService() Context is null, send broadcast aborted");
        } else {
            AppLogger.log(Log.INFO, TAG, "sendProximityToBLEService() Already connected to car, no need to alert");
        }

    }
}
