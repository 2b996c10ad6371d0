/*
 * Hosts the dynamics product on top of fuelproductimpl. The constructor posts launchOnMainThread
 * to the UI thread, which builds the broadcast filter and receiver, calls initProduct and then
 * registers the instance with fuelimpl. The receiver is registered only between onResume and
 * onPause, and on a user-changed or any of the three compete broadcasts it calls testForNewUser.
 * getUserInitConfig merges stored dynamic data and user conditions with freshly gathered device
 * conditions and core identifiers. exportProductData routes data back into fuelstorage by key,
 * while the public calls reach execProductMethod by method name through execMethod.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.solvefen.lib.fuelsdk.fuelbroadcastreceiver;
import com.solvefen.lib.fuelsdk.fuelbroadcasttype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class fueldynamicsimpl extends fuelproductimpl {
    /**
     * Sent to the engine as hostVersion in the init config and also returned as the product
     * version.
     */
    private static String dynamicsHostVersion = "1.1";
    /**
     * Sent only as protocolVersion in the init config.
     */
    private static String dynamicsProtocolVersion = "1.1";

    /**
     * Both stay null until launchOnMainThread has run on the UI thread; onResume and onPause pass
     * them to LocalBroadcastManager.
     */
    private IntentFilter mIntentFilter;
    private fuelbroadcastreceiver mMessageReceiver;

    /**
     * Private functions.
     */

    // update device conditions structure with available data
    private Map<String, Object> getAutoConditions() {
        // capture activity reference
        Activity activity = fuelimpl.getActivity();

        // get environment and layout data
        Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
        // A fresh map is built on every call; all values are strings except buildNumber, which is
        // copied as whatever object environmentData holds.
        Map<String, Object> autoConditions = new HashMap<String, Object>();

        // add device conditions
        String deviceID = fuelutil.sharedInstance().getDeviceID(activity);
        autoConditions.put("deviceID", deviceID);
        String platform = fuelutil.sharedInstance().getPlatform();
        autoConditions.put("platform", platform);
        String osVersion = fuelutil.sharedInstance().getOSVersion();
        autoConditions.put("osVersion", osVersion);
        String countryCode = fuelutil.sharedInstance().getCountry();
        autoConditions.put("countryCode", countryCode);
        String gameVersion = fuelutil.sharedInstance().getApplicationVersionNumber(activity);
        autoConditions.put("gameVersion", gameVersion);
        String gameBuild = String.valueOf(fuelutil.sharedInstance().getApplicationBuildNumber(activity));
        autoConditions.put("gameBuild", gameBuild);
        autoConditions.put("os", "Android");
        autoConditions.put("buildNumber", environmentData.get("buildNumber"));

        // add resolution data
        String resolutionL;
        String resolutionS;
        Point displaySizePoint = fuelutil.sharedInstance().getRawDisplaySize(activity);
        // Orders the raw display size by length rather than by axis, so a 1080 by 1920 display
        // gives resolutionL 1920 and resolutionS 1080 in either orientation; a square display
        // takes the else branch.
        if (displaySizePoint.x < displaySizePoint.y) {
            resolutionL = Integer.toString(displaySizePoint.y);
            resolutionS = Integer.toString(displaySizePoint.x);
        } else {
            resolutionL = Integer.toString(displaySizePoint.x);
            resolutionS = Integer.toString(displaySizePoint.y);
        }
        autoConditions.put("resolutionL", resolutionL);
        autoConditions.put("resolutionS", resolutionS);

        // add time zone
        TimeZone timeZone = TimeZone.getDefault();
        // getRawOffset is in milliseconds and excludes daylight saving, so dividing by 3,600,000
        // gives hours: 19,800,000 ms becomes 5.5 and -18,000,000 ms becomes -5.0, sent as the
        // strings "5.5" and "-5.0".
        float timezoneFloat = (float) timeZone.getRawOffset() / (float) (1000.0 * 60.0 * 60.0);
        String timezone = Float.toString(timezoneFloat);
        autoConditions.put("timezone", timezone);

        return autoConditions;
    }

    // launch new instance of dynamics, used as runnable on main thread
    private void launchOnMainThread()
    {
        // listen for user and compete broadcasts
        mIntentFilter = new IntentFilter();
        // onReceive tests these same four actions again, so an action added here has no effect
        // unless onReceive handles it too.
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_USER_CHANGED.toString());
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_FAIL.toString());
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_MATCH.toString());
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_EXIT.toString());
        mMessageReceiver = new fuelbroadcastreceiver() {
            final Handler handler = new Handler();

            @Override
            public void onReceive(Context context, String action, Map<String, Object> parameters) {
                // user changed or compete finished
                if (action.equals(fuelbroadcasttype.FSDK_BROADCAST_USER_CHANGED.toString())
                        || action.equals(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_EXIT.toString())
                        || action.equals(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_FAIL.toString())
                        || action.equals(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_MATCH.toString())) {
                    // if new user, then reset the product
                    testForNewUser();
                }
            }
        };

        // initialize product
        initProduct();

        // register product
        fuelimpl.registerProduct(this);
    }

    /**
     * Product functions.
     */

    // product execution function
    public boolean execMethod(String functionName, List<Object> functionParams) {
        // Forwards the name and parameter list unchanged; the boolean comes straight from
        // execProductMethod.
        return execProductMethod(functionName, functionParams);
    }

    // exports product's data to private data
    @Override
    protected boolean exportProductData(String dataKey, Map<String, Object> data) {
        // convert to a Bundle and store data
        Bundle dataBundle = fuelutil.sharedInstance().toBundle(data);
        // Only the keys uc, fv and gv are stored, each in its own fuelstorage slot; any other key
        // is dropped, yet the method still returns true.
        if (dataKey.equals("uc")) {
            fuelstorage.sharedInstance().storeDynamicsUserConditions(dataBundle);
        } else if (dataKey.equals("fv")) {
            fuelstorage.sharedInstance().storeDynamicsFuelData(dataBundle);
        } else if (dataKey.equals("gv")) {
            fuelstorage.sharedInstance().storeDynamicsUserValues(dataBundle);
        }
        return true;
    }

    // gets product engine URL
    @Override
    protected String getEngineUrl() {
        Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
        // Concatenates cdnApiUrl, dynamicsCorePath and a fixed script name with no separator
        // between the first two, so any slash there has to come from the stored values; a missing
        // key contributes the text null.
        return (String) environmentData.get("cdnApiUrl") + (String) environmentData.get("dynamicsCorePath") + "/coreV1.js";
    }

    // gets product name
    @Override
    public String getProductName() {
        return "dynamics";
    }

    // gets product version
    @Override
    public String getProductVersion() {
        return dynamicsHostVersion;
    }

    // gets initialization config
    @Override
    protected Map<String, Object> getUserInitConfig(String uuid) {
        // initialize return data
        Map<String, Object> returnMap = null;

        // load stored data
        Bundle dynamicDataBundle = fuelstorage.sharedInstance().loadDynamicData();
        Bundle userConditionsBundle = fuelstorage.sharedInstance().loadDynamicsUserConditions();

        // convert data to JSON objects
        try {
            // Both bundles go through Bundle to JSONObject to Map; a JSONException in any step
            // leaves returnMap null, so the caller receives null instead of a partial config.
            JSONObject dynamicDataJSONObject = fueljsonhelper.sharedInstance().toJSONObject(dynamicDataBundle);
            Map<String, Object> dynamicData = fueljsonhelper.sharedInstance().toMap(dynamicDataJSONObject);
            JSONObject userConditionsJSONObject = fueljsonhelper.sharedInstance().toJSONObject(userConditionsBundle);
            Map<String, Object> userConditions = fueljsonhelper.sharedInstance().toMap(userConditionsJSONObject);

            // get device conditions
            Map<String, Object> autoConditions = getAutoConditions();

            // get other data
            Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
            // The game ID and secret are read from the global core on each call rather than being
            // kept in this class.
            String gameID = fuelimpl.globalFuelCore().gameID();
            String gameSecret = fuelimpl.globalFuelCore().gameSecret();

            // build initialization config
            returnMap = new HashMap<String, Object>();
            returnMap.put("protocolVersion", dynamicsProtocolVersion);
            returnMap.put("hostVersion", dynamicsHostVersion);
            returnMap.put("uuid", uuid);
            returnMap.put("dynamicData", dynamicData);
            returnMap.put("gameID", gameID);
            returnMap.put("gameSecret", gameSecret);
            returnMap.put("environmentData", environmentData);
            returnMap.put("userConditions", userConditions);
            returnMap.put("autoConditions", autoConditions);
        } catch (JSONException ex) {
            // log exception
            Map<String, Object> eventParams = new HashMap<String, Object>();
            eventParams.put("method", "getUserInitConfig");
            eventParams.put("param", "uuid");
            // The failure is reported through fuelanalytics instead of being rethrown, with fixed
            // event parameters naming the method.
            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Dynamics Exception", ex.getMessage(), eventParams);
        }
        return returnMap;
    }

    // gets update config
    @Override
    protected Map<String, Object> getUserUpdateConfig() {
        // Dynamics supplies no update config; this override returns null on every call.
        return null;
    }

    // tests for engine loaded
    @Override
    protected boolean onEngineLoaded() {
        // notify engine loaded
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_DYNAMICS_ENGINE_LOADED.toString(), null);

        return false;
    }

    // support callback to react to activity onPause() events
    @Override
    public void onPause(Activity activity) {
        // remove broadcast receiver for dynamics
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    // support callback to react to activity onResume() events
    @Override
    public void onResume(Activity activity) {
        // listen for dynamics broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, mIntentFilter);
    }

    // public interface.
    public boolean setUserConditions(Map<String, Object> userConditions) {
        // A null or empty map is rejected here and never reaches the engine; otherwise the whole
        // map travels as the single parameter of SetUserConditions.
        if (userConditions == null || userConditions.isEmpty()) {
            return false;
        }

        List<Object> params = new ArrayList<Object>();
        params.add(userConditions);

        return execMethod("SetUserConditions", params);
    }

    public boolean syncUserValues() {
        // Passes a null parameter list rather than an empty one.
        return execMethod("SyncUserValues", null);
    }

    // constructor
    public fueldynamicsimpl() {
        // launch on main thread
        fuelimpl.getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        // Called from a background thread, the constructor returns before
                        // initProduct and registerProduct run; on the UI thread, runOnUiThread
                        // runs this at once.
                        launchOnMainThread();
                    }
                });
    }
}
