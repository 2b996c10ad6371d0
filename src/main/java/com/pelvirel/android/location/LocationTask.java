/*
 * Wraps a LocationHelper request in a MEKTask running in LISTENER mode. executeTask asks for any
 * provider, allows a cached fix and sets a five-second timeout. The task finishes on the first fix
 * no older than two hours, on a failure status, or on timeout. getLocation then holds that fix,
 * the last known fix on failure, or null.
 */
package com.pelvirel.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKTask;

public class LocationTask extends MEKTask implements LocationListener {

    private Location location_;
    private int locationExpiredSeconds_ = 7200;
    private LocationHelper locationHelper_;
    private int timeoutSeconds_ = 5;

    public LocationTask(int id, Context context) {
        super(id, MEKTask.MODE.LISTENER);
        locationHelper_ = new LocationHelper(context);
    }

    @Override
    protected void executeTask() {
        boolean result = locationHelper_.requestLocation(LocationHelper.ANY_PROVIDER, 0, 0,
                LocationTask.this, true, timeoutSeconds_);
        // No provider could be requested, so the task finishes at once with no location.
        if (!result) {
            postFinishTask();
        }
    }

    public Location getLocation() {
        return location_;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Older fixes, including a stale cached one, are ignored, and waiting continues until a
        // newer fix arrives or the timeout fires.
        if (LocationHelper.isLocationNew(location, locationExpiredSeconds_)) {
            MEKLog.d(LocationTask.class.getSimpleName(), "location get: " + location.toString());
            location_ = location;
            locationHelper_.stopRequesting();
            postFinishTask();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == LocationProvider.OUT_OF_SERVICE ||
                status == LocationProvider.TEMPORARILY_UNAVAILABLE ||
                status == LocationHelper.STATUS_TIMEOUT) {
            MEKLog.d(LocationTask.class.getSimpleName(), "Failed, status changed to: " + status);
            // Try to get last known location here.
            location_ = locationHelper_.getLastKnownLocation();
            locationHelper_.stopRequesting();
            postFinishTask();
        }

    }

}
