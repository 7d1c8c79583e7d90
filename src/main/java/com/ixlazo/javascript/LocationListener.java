/*
 * Gives the web page the device position through a JavaScript bridge. startUpdates registers for
 * updates from every enabled provider, and onLocationChanged keeps the newest fix.
 * getCurrentPosition answers from that fix, or from the newest last-known fix when none has
 * arrived yet, by posting a JavaScript callback event on the bus. Callers pair startUpdates with
 * stopUpdates.
 */
package com.ixlazo.javascript;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge giving the page the device's position; it listens to the enabled providers
 * while the activity is resumed and keeps the newest location.
 */
public class LocationListener implements android.location.LocationListener {

    public static final String JS_INTERFACE_NAME = "seLocation";

    private static final String TAG = LocationListener.class.getName();
    /**
     * Updates are requested no more often than every 10 seconds and 10 metres.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final Bus bus = new MainThreadBus(BusProvider.getInstance());
    private final LocationManager locationManager;

    private Location location;

    public LocationListener(Activity activity) {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startUpdates() {
        try {
            // Only providers enabled at this call are registered, so one enabled later needs
            // another call. A SecurityException leaves the providers after the failing one
            // unregistered.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @JavascriptInterface
    public void getCurrentPosition(String success, String error) {
        // success and error name page functions. success receives a JSON object with latitude and
        // longitude in degrees, accuracy in metres and timestamp in milliseconds since the epoch;
        // error is called with no argument when no fix exists.
        Location current = location != null ? location : getLastKnownLocation();

        if (current == null) {
            bus.post(WebViewLoadEvent.asJsFunction(error));
            return;
        }

        try {
            JSONObject position = new JSONObject();
            position.put("latitude", current.getLatitude());
            position.put("longitude", current.getLongitude());
            position.put("accuracy", current.getAccuracy());
            position.put("timestamp", current.getTime());
            bus.post(WebViewLoadEvent.asJsFunction(success, position));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private Location getLastKnownLocation() {
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // E.g. a GPS fix from time 1000 and a network fix from time 2000 give the network
                // fix.
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
        return newest;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // A fix older than the stored one is ignored, e.g. a stored 5000 against an arriving 4000,
        // so a slower provider cannot roll the position back.
        if (location == null || newLocation.getTime() >= location.getTime()) {
            location = newLocation;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
