package com.solraria.car.control.tools;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.listener.LocationUpdater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimeZone;

import unnamed.AppLogger;

/**
 * Pairs each location request with its own SynthesisObject and listener in a queue, so every
 * result is delivered to the request that asked for it.
 */
public class LocationTool {
    private final static String TAG = "LocationTool";
    private final SimpleDateFormat sdf;
    /**
     * Not synchronized; requests and the listener callbacks, which run on the main looper, are
     * expected to share one thread.
     */
    private Queue<LocationQueue> locationQueues = new LinkedList<LocationQueue>();

    /**
     * The pattern writes the zone as a numeric offset, so the UTC calendar below yields strings
     * such as "2020-01-01T10:00:00+0000" only if the formatter's own zone is UTC; otherwise the
     * default zone is used.
     */
    public LocationTool() {
        // Get SimpleDateFormat instance
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    /**
     * Get current GPS location
     *
     * @param context         Application context
     * @param synthesisObject SynthesisObject to add current date and act as a buffer to send result
     * @param lu              LocationUpdater, listener to update current location data
     */
    public void getCurrentLocation(final Context context,
                                   SynthesisObject synthesisObject,
                                   final LocationUpdater lu) {
        AppLogger.log(Log.VERBOSE, TAG, "getCurrentLocation()");
        // Get current date
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The request date is stamped before any location work, so it marks when the request was
        // made, not when the fix arrived.
        synthesisObject.setDate(sdf.format(calendar.getTime()));

        // Queued before any branch; the immediate path or the first listener callback below answers
        // this request's own entry, once.
        final LocationQueue request = new LocationQueue(synthesisObject, lu);
        locationQueues.add(request);

        // Get current location
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // With GPS off, the last known fix of the best provider is returned immediately, even if
        // that fix is stale or null.
        if (! locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Passing false lets a disabled provider be chosen; getBestProvider may return null
            // when nothing matches.
            String provider = locationManager.getBestProvider(criteria, false);
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            sendResult(lastLocation, locationQueues.remove(request) ? request : null);
        }
        else {
            // Single update: the first callback answers this request; a later one finds its entry
            // gone and sends nothing.
            locationManager.requestSingleUpdate(criteria, new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    AppLogger.log(Log.VERBOSE, TAG, "getCurrentLocation->onLocationChanged()");
                    // Fixes with accuracy under 50 metres are used as is; coarser fixes fall back
                    // to the last known GPS fix, which may be older or null.
                    if (location.getAccuracy() < 50) {
                        sendResult(location, locationQueues.remove(request) ? request : null);
                    } else {
                        LocationManager locationManager =
                                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        Location lastLocation =
                                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        sendResult(lastLocation, locationQueues.remove(request) ? request : null);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    AppLogger.log(Log.VERBOSE, TAG, "getCurrentLocation->onStatusChanged()");
                    LocationManager locationManager =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // A status change also ends the request, answering with the last known fix for
                    // that provider.
                    Location lastLocation = locationManager.getLastKnownLocation(provider);
                    sendResult(lastLocation, locationQueues.remove(request) ? request : null);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    AppLogger.log(Log.VERBOSE, TAG, "getCurrentLocation->onProviderEnabled()");
                    LocationManager locationManager =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Location lastLocation = locationManager.getLastKnownLocation(provider);
                    sendResult(lastLocation, locationQueues.remove(request) ? request : null);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    AppLogger.log(Log.VERBOSE, TAG, "getCurrentLocation->onProviderDisabled()");
                    LocationManager locationManager =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Location lastLocation = locationManager.getLastKnownLocation(provider);
                    sendResult(lastLocation, locationQueues.remove(request) ? request : null);
                }

            }, Looper.getMainLooper());
        }
    }

    /**
     * Define GPS data into SynthesisObject and send it to listener
     * @param location      Location to store, or null for an empty location
     * @param locationQueue Pending request holding the object and its listener
     */
    private void sendResult(Location location, LocationQueue locationQueue) {
        // Requests whose object or listener is null are dropped; since the entry was already
        // polled, it is not retried.
        if (locationQueue != null
                && locationQueue.synthesisObject != null
                && locationQueue.locationUpdater != null) {
            AppLogger.log(Log.VERBOSE, TAG, "sendResult() Send result of location to listener");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

            if (location == null) {
                location = new Location(LocationManager.GPS_PROVIDER);
                location.setAccuracy(0);
                location.setLatitude(0);
                location.setLongitude(0);
            }

            SynthesisObject synthesisObject = locationQueue.synthesisObject;
            synthesisObject.setGpsAccuracy(location.getAccuracy());
            // The capture date is the delivery time, not the time stored inside the Location.
            synthesisObject.setGpsCaptureDate(sdf.format(calendar.getTime()));
            synthesisObject.setGpsLat(location.getLatitude());
            synthesisObject.setGpsLong(location.getLongitude());

            locationQueue.locationUpdater.onLocationUpdated(synthesisObject);
        }
        else {
            AppLogger.log(Log.ERROR, TAG, "sendResult() LocationQueue is null");
        }
    }

    /**
     * LocationQueue definition
     */
    class LocationQueue {
        SynthesisObject synthesisObject;
        LocationUpdater locationUpdater;

        public LocationQueue(SynthesisObject synthesisObject, LocationUpdater locationUpdater) {
            this.synthesisObject = synthesisObject;
            this.locationUpdater = locationUpdater;
        }
    }
}
