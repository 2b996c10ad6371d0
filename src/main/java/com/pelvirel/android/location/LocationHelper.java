/*
 * Picks one or two location providers from the granted permissions, the providers the user has
 * enabled and a preferred-provider choice, then registers a single LocationListener on them and
 * can stop them after a timeout. requestLocation fixes _firstProvider and _secondProvider, which
 * getLastKnownLocation later reads, and sets _requestingStopped to false. stopRequesting sets it
 * back to true, removes the listener and cancels the timeout. Calls must alternate: a second
 * requestLocation is refused until stopRequesting has run. The timeout Runnable runs on the main
 * looper and reads the same fields as the caller.
 */
package com.pelvirel.android.location;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKPermissionHelper;

public class LocationHelper {
    
    private static final String TAG = LocationHelper.class.getSimpleName();
    
    /**
     * NO_PROVIDER is null, and provider fields and arguments are compared with == throughout, so
     * callers must pass these constants themselves; an equal string built elsewhere would not
     * match ANY_PROVIDER or BEST_PROVIDER.
     */
    public static final String NO_PROVIDER = null;
    public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;
    public static final String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;
    public static final String ANY_PROVIDER = "any_provider";
    public static final String BEST_PROVIDER = "best_provider";
    
    /**
     * Passed as the status to onStatusChanged when the timeout fires; it lies outside the
     * LocationProvider status values the framework sends.
     */
    public static final int STATUS_TIMEOUT = -1;
    
    protected Handler _timeoutHandler;
    protected Runnable _timeoutRunnable;
    
    protected LocationManager _locationManager;
    protected boolean _permissionCoarseLocationGranted;
    protected boolean _permissionFineLocationGranted;
    
    /**
     * These are the providers chosen by the last requestLocation, and are null when none was
     * chosen. Before any request both are null, so getLastKnownLocation returns null.
     */
    protected String _firstProvider;
    protected String _secondProvider;
    protected LocationListener _currentListener;
    /**
     * True while no updates are registered; it starts true so the first requestLocation is
     * allowed.
     */
    protected boolean _requestingStopped;
    
    /**
     * True when the fix is at most the given number of seconds old by wall clock, comparing
     * getTime with currentTimeMillis. For 7200 seconds the limit is 7,200,000 ms, so a fix taken
     * three hours ago gives false. A null location also gives false.
     */
    public static boolean isLocationNew(Location location, long seconds) {
        return location != null && System.currentTimeMillis() - location.getTime() <= seconds * 1000;
    }
    
    public static void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
    
    /**
     * Permission state is read once here, so a permission granted later is only seen by a new
     * helper.
     */
    public LocationHelper(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        _permissionFineLocationGranted =
                MEKPermissionHelper.checkPermissionGranted(permission.ACCESS_FINE_LOCATION,
                        context);
        _permissionCoarseLocationGranted =
                MEKPermissionHelper.checkPermissionGranted(permission.ACCESS_COARSE_LOCATION,
                        context);
        _requestingStopped = true;
    }
    
    /**
     * Returns the newer of the two providers' cached fixes by getTime. If one fix is null the
     * other is returned, and on equal times the first provider's fix wins.
     */
    public Location getLastKnownLocation() {
        Location first = _firstProvider == NO_PROVIDER ? null :
                _locationManager.getLastKnownLocation(_firstProvider);
        Location second = _secondProvider == NO_PROVIDER ? null :
                _locationManager.getLastKnownLocation(_secondProvider);
        return first == null ? second : (second == null ? first : first.getTime() <
                second.getTime() ? second : first);
    }
    
    /**
     * Returns false without registering when updates are already active, no permission is held, no
     * usable provider is enabled, or preferredProvider matches no branch. With both providers
     * enabled and fine permission held, GPS_PROVIDER or NETWORK_PROVIDER gives that provider
     * alone, ANY_PROVIDER gives network then GPS, and BEST_PROVIDER gives GPS then network. If
     * only one provider is usable it is taken whatever the preference, except that an explicit GPS
     * or network preference is never switched to the other provider.
     */
    public boolean requestLocation(String preferredProvider, long minTime, float minDistance,
            LocationListener Listener, boolean useLastLocation, long timeoutSeconds) {
        // Check _requestingStopped is true.
        if(!_requestingStopped) {
            MEKLog.e(TAG, "Location updates are still being listened.");
            return false;
        }
        
        // Prepare local variables.
        boolean gpsProviderEnabled = false;
        boolean networkProviderEnabled = false;
        // If isProviderEnabled throws, both flags stay false and the request ends in the branch
        // where neither provider is enabled, returning false.
        try {
            gpsProviderEnabled = _locationManager.isProviderEnabled(GPS_PROVIDER);
            networkProviderEnabled = _locationManager.isProviderEnabled(NETWORK_PROVIDER);
        } catch(Exception e) {
            MEKLog.e(TAG, "isProviderEnabled exception and location is unavailable, " +
                    "this is ok before Android 21 with no permission granted", e);
        }
        // Cleared before choosing, so a failed request leaves no providers from an earlier call
        // for getLastKnownLocation to read.
        _firstProvider = NO_PROVIDER;
        _secondProvider = NO_PROVIDER;
        
        // Check permission.
        if(!_permissionFineLocationGranted && !_permissionCoarseLocationGranted) {
            MEKLog.e(TAG, "You MUST request either ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION "
                    + "permission in Android manifest.");
        } else if(!gpsProviderEnabled && !networkProviderEnabled) {
            MEKLog.e(TAG, "Neither GPS_PROVIDER nor NETWORK_PROVIDER is enabled by user.");
        } else if(preferredProvider == GPS_PROVIDER) {
            if(!_permissionFineLocationGranted) {
                MEKLog.e(TAG, "You MUST request ACCESS_FINE_LOCATION permission in Android manifest"
                        + " for GPS_PROVIDER.");
            } else {
                // gpsProviderEnabled.
                if(!gpsProviderEnabled) {
                    MEKLog.e(TAG, "GPS_PROVIDER is NOT enabled.");
                } else {
                    _firstProvider = GPS_PROVIDER;
                }
            }
        } else if(preferredProvider == NETWORK_PROVIDER) {
            // networkProviderEnabled.
            if(!networkProviderEnabled) {
                MEKLog.e(TAG, "NETWORK_PROVIDER is NOT enabled.");
            } else {
                _firstProvider = NETWORK_PROVIDER;
            }
        } else if(!networkProviderEnabled) {
            // gpsProviderEnabled && !networkProviderEnabled.
            if(_permissionFineLocationGranted) {
                _firstProvider = GPS_PROVIDER;
            } else {
                MEKLog.e(TAG, "You MUST request ACCESS_FINE_LOCATION permission in Android manifest"
                        + " for GPS_PROVIDER.");
            }
        } else if(!gpsProviderEnabled || !_permissionFineLocationGranted) {
            // networkProviderEnabled, GPS_PROVIDER disabled or not permitted.
            _firstProvider = NETWORK_PROVIDER;
        } else if(preferredProvider == ANY_PROVIDER) {
            // gpsProviderEnabled && networkProviderEnabled.
            _firstProvider = NETWORK_PROVIDER;
            _secondProvider = GPS_PROVIDER;
        } else if(preferredProvider == BEST_PROVIDER) {
            // gpsProviderEnabled && networkProviderEnabled.
            _firstProvider = GPS_PROVIDER;
            _secondProvider = NETWORK_PROVIDER;
        }
        
        // Can request updates from providers ?
        if(_firstProvider == NO_PROVIDER) {
            return false;
        } else {
            // Marked active before the cached fix is delivered, so a listener that calls
            // stopRequesting from onLocationChanged flips it back to true.
            _requestingStopped = false;
        }
        
        // Use last location and post result to Listener if is not null.
        if(useLastLocation) {
            Location lastLocation = getLastKnownLocation();
            if(lastLocation != null) {
                Listener.onLocationChanged(lastLocation);
            }
        }
        
        // Already stopped ? Can not request updates here.
        if(_requestingStopped) {
            // Reached when the listener stopped the request while handling the last known fix.
            // True is returned because a location was delivered, and no updates are registered.
            return true;
        }
        
        // Request updates and save the Listener to ensure the same Listener can be used
        // in future remove update action.
        if(_firstProvider != NO_PROVIDER) {
            _locationManager.requestLocationUpdates(_firstProvider, minTime, minDistance,
                    Listener);
        }
        if(_secondProvider != NO_PROVIDER) {
            _locationManager.requestLocationUpdates(_secondProvider, minTime, minDistance,
                    Listener);
        }
        // Kept so stopRequesting removes exactly the listener that was registered, and so the
        // timeout can notify it.
        _currentListener = Listener;
        
        // If timeout is valid then run a handler that automatically on timeout will stop
        // requesting updates and then post onStatusChanged STATUS_TIMEOUT to the Listener.
        if(timeoutSeconds > 0) {
            // Seconds become milliseconds: a timeoutSeconds of 5 posts the check 5000 ms later.
            // Zero or a negative value means no timeout.
            startTimeoutHandler(timeoutSeconds * 1000);
        }
        
        return true;
    }
    
    /**
     * Cancels any earlier timeout, then posts a Runnable on the main looper. If it fires while
     * updates are still active, it stops them and reports STATUS_TIMEOUT with the first provider
     * to the listener; if stopRequesting ran first, it does nothing. stopRequesting does not clear
     * _currentListener, so the listener is still reachable after the stop.
     */
    protected void startTimeoutHandler(long timeoutMillis) {
        // _timeoutHandler, _timeoutRunnable may be set to null in stopTimeoutHandler().
        stopTimeoutHandler();
        _timeoutHandler = new Handler(Looper.getMainLooper());
        _timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(!_requestingStopped) {
                    stopRequesting();
                    if(_currentListener != null) {
                        // Extras is ignored.
                        _currentListener.onStatusChanged(_firstProvider, STATUS_TIMEOUT, null);
                    }
                }
            }
        };
        _timeoutHandler.postDelayed(_timeoutRunnable, timeoutMillis);
    }
    
    /**
     * Can be called repeatedly or before any request: removeUpdates runs only when a listener was
     * registered, and the timeout cancel tolerates null fields.
     */
    public void stopRequesting() {
        _requestingStopped = true;
        // After set _requestingStopped, prevent local request loop stop the updates, stop
        // the updates here is safe.
        if(_currentListener != null) {
            _locationManager.removeUpdates(_currentListener);
        }
        stopTimeoutHandler();
    }
    
    /**
     * Removes the pending Runnable and drops both references. When called from inside the
     * Runnable, removeCallbacks finds nothing pending and the fields are still cleared.
     */
    protected void stopTimeoutHandler() {
        // _timeoutHandler has been set null after posted onStatusChanged() to the Listener,
        // ensure not set _timeoutRunnable to null after onStatusChanged posted.
        if(_timeoutHandler != null) {
            if(_timeoutRunnable != null) {
                _timeoutHandler.removeCallbacks(_timeoutRunnable);
                _timeoutRunnable = null;
            }
            _timeoutHandler = null;
        }
    }
    
}
