/*
 * Hosts the ignite product on fuelproductimpl, with the same startup path as dynamics. The
 * constructor posts launchOnMainThread to the UI thread, which sets up the broadcast filter and
 * receiver, calls initProduct and registers with fuelimpl. While registered between onResume and
 * onPause, the receiver calls updateProduct on a user-values broadcast and testForNewUser on
 * user-changed and the three compete broadcasts. getUserInitConfig and getUserUpdateConfig
 * assemble their maps from fuelstorage, including the bundles from loadDynamicsFuelData and
 * loadDynamicsUserValues, and exportProductData writes engine data back per user ID. Each public
 * call packs its arguments into a list and sends it by name through execMethod.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solvefen.lib.fuelsdk.fuelbroadcastreceiver;
import com.solvefen.lib.fuelsdk.fuelbroadcasttype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class fueligniteimpl extends fuelproductimpl {
    /**
     * Sent as hostVersion in the init config and returned as the product version; unlike dynamics,
     * no protocol version is sent.
     */
    private static String igniteHostVersion = "1.0";

    /**
     * Both stay null until launchOnMainThread runs; onResume and onPause hand them to
     * LocalBroadcastManager.
     */
    private IntentFilter mIntentFilter;
    private fuelbroadcastreceiver mMessageReceiver;

    /**
     * Private functions.
     */

    // launch new instance of ignite, used as runnable on main thread
    private void launchOnMainThread() {
        // listen for user values, user and compete broadcasts
        mIntentFilter = new IntentFilter();
        // onReceive checks this action first and sends it to updateProduct; the other four actions
        // go to testForNewUser.
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_USER_VALUES.toString());
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_USER_CHANGED.toString());
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_FAIL.toString());
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_MATCH.toString());
        mIntentFilter.addAction(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_EXIT.toString());
        mMessageReceiver = new fuelbroadcastreceiver() {
            final Handler handler = new Handler();

            @Override
            public void onReceive(Context context, String action, Map<String, Object> parameters) {
                // user values
                if (action.equals(fuelbroadcasttype.FSDK_BROADCAST_USER_VALUES.toString())) {
                    // pass the new values to the product
                    updateProduct();
                } else if (action.equals(fuelbroadcasttype.FSDK_BROADCAST_USER_CHANGED.toString())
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
     * Product overrides.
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
        // store whole data without a key, otherwise as a keyed chunk
        if (TextUtils.isEmpty(dataKey)) {
            // TextUtils.isEmpty treats null and "" alike, so either stores the whole map under the
            // current user ID; any other key stores a chunk under that key and user, and both
            // paths return true.
            fuelstorage.sharedInstance().storeUserIgniteData(getUserID(), data);
        } else {
            fuelstorage.sharedInstance().storeUserIgniteDataChunk(dataKey, getUserID(), data);
        }
        return true;
    }

    // gets product engine URL
    @Override
    protected String getEngineUrl() {
        Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
        // Built like the dynamics URL but from igniteCorePath, so the two products fetch coreV1.js
        // from different paths under the same cdnApiUrl.
        return (String) environmentData.get("cdnApiUrl") + (String) environmentData.get("igniteCorePath") + "/coreV1.js";
    }

    // gets product name
    @Override
    public String getProductName() {
        return "ignite";
    }

    // gets product version
    @Override
    public String getProductVersion() {
        return igniteHostVersion;
    }

    // gets initialization config
    @Override
    protected Map<String, Object> getUserInitConfig(String uuid) {
        // initialize return data
        Map<String, Object> returnMap = null;

        // load stored data
        Map<String, Object> storedData = fuelstorage.sharedInstance().loadUserIgniteData(uuid);
        // storedData above is loaded per uuid and placed in the config as is; only the three
        // bundles go through JSON conversion, which is the only step that can throw JSONException.
        Bundle dynamicDataBundle = fuelstorage.sharedInstance().loadDynamicData();
        Bundle fuelDataBundle = fuelstorage.sharedInstance().loadDynamicsFuelData();
        Bundle userDataBundle = fuelstorage.sharedInstance().loadDynamicsUserValues();

        // convert data to JSON objects
        try {
            // A JSONException in any of the six conversions leaves returnMap null, so the caller
            // receives null rather than a config missing some fields.
            JSONObject dynamicDataJSONObject = fueljsonhelper.sharedInstance().toJSONObject(dynamicDataBundle);
            JSONObject fuelDataJSONObject = fueljsonhelper.sharedInstance().toJSONObject(fuelDataBundle);
            JSONObject userDataJSONObject = fueljsonhelper.sharedInstance().toJSONObject(userDataBundle);
            Map<String, Object> dynamicData = fueljsonhelper.sharedInstance().toMap(dynamicDataJSONObject);
            Map<String, Object> fuelData = fueljsonhelper.sharedInstance().toMap(fuelDataJSONObject);
            Map<String, Object> userData = fueljsonhelper.sharedInstance().toMap(userDataJSONObject);

            // get other data
            Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
            // Unlike dynamics, no device conditions or protocol version are added; the engine
            // instead gets fuelData, userData and the per-user storedData.
            String gameID = fuelimpl.globalFuelCore().gameID();
            String gameSecret = fuelimpl.globalFuelCore().gameSecret();

            // build initialization config
            returnMap = new HashMap<String, Object>();
            returnMap.put("hostVersion", igniteHostVersion);
            returnMap.put("uuid", uuid);
            returnMap.put("dynamicData", dynamicData);
            returnMap.put("gameID", gameID);
            returnMap.put("gameSecret", gameSecret);
            // fuelData and userData are also the only two maps getUserUpdateConfig sends, rebuilt
            // from storage on each call.
            returnMap.put("fuelData", fuelData);
            returnMap.put("userData", userData);
            returnMap.put("environmentData", environmentData);
            returnMap.put("storedData", storedData);
        } catch (JSONException ex) {
            // log exception
            Map<String, Object> eventParams = new HashMap<String, Object>();
            eventParams.put("method", "getUserInitConfig");
            // Reports the uuid whose config failed as the event param.
            eventParams.put("param", uuid);
            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Ignite Exception", ex.getMessage(), eventParams);
        }
        return returnMap;
    }

    // gets update config
    @Override
    protected Map<String, Object> getUserUpdateConfig() {
        // initialize return data
        Map<String, Object> returnMap = null;

        // load stored data
        Bundle fuelDataBundle = fuelstorage.sharedInstance().loadDynamicsFuelData();
        // Loads from storage on every call, so the update reflects whatever was last stored in
        // these two bundles.
        Bundle userDataBundle = fuelstorage.sharedInstance().loadDynamicsUserValues();

        // convert data to JSON objects
        try {
            // Same all-or-nothing conversion as the init config: any JSONException makes this
            // method return null.
            JSONObject fuelDataJSONObject = fueljsonhelper.sharedInstance().toJSONObject(fuelDataBundle);
            JSONObject userDataJSONObject = fueljsonhelper.sharedInstance().toJSONObject(userDataBundle);
            Map<String, Object> fuelData = fueljsonhelper.sharedInstance().toMap(fuelDataJSONObject);
            Map<String, Object> userData = fueljsonhelper.sharedInstance().toMap(userDataJSONObject);

            // build update config
            returnMap = new HashMap<String, Object>();
            returnMap.put("fuelData", fuelData);
            returnMap.put("userData", userData);
        } catch (JSONException ex) {
            // log exception
            Map<String, Object> eventParams = new HashMap<String, Object>();
            eventParams.put("method", "receiveUserValues");
            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Ignite Exception", ex.getMessage(), eventParams);
        }
        return returnMap;
    }

    // tests for engine loaded
    @Override
    protected boolean onEngineLoaded() {
        // notify engine loaded
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_IGNITE_ENGINE_LOADED.toString(), null);

        return false;
    }

    // support callback to react to activity onPause() events
    @Override
    public void onPause(Activity activity) {
        // remove broadcast receiver for ignite
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    // support callback to react to activity onResume() events
    @Override
    public void onResume(Activity activity) {
        // listen for ignite broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, mIntentFilter);
    }

    // interface
    public boolean acceptOffer(String offerID) {
        List<Object> params = new ArrayList<Object>();
        // The offer ID is added even when null, so the engine always receives a one-element list.
        params.add(offerID);
        return execMethod("AcceptOffer", params);
    }

    public boolean getEvents(List<Object> eventCollections) {
        List<Object> params = null;
        // A null collection list sends a null parameter list instead of a list holding null,
        // unlike the single-ID calls, which always send one element.
        if (eventCollections != null) {
            params = new ArrayList<Object>();
            params.add(eventCollections);
        }
        return execMethod("GetEvents", params);
    }


    /**
     * Like the other single-ID calls, wraps the ID as the only list element and returns
     * execProductMethod's result.
     */
    public boolean getLeaderBoard(String leaderBoardID) {
        List<Object> params = new ArrayList<Object>();
        params.add(leaderBoardID);
        return execMethod("GetLeaderBoard", params);
    }

    public boolean getMission(String missionID) {
        List<Object> params = new ArrayList<Object>();
        params.add(missionID);
        return execMethod("GetMission", params);
    }

    public boolean getOffer(String offerID) {
        List<Object> params = new ArrayList<Object>();
        params.add(offerID);
        return execMethod("GetOffer", params);
    }

    public boolean getQuest(String questID) {
        List<Object> params = new ArrayList<Object>();
        params.add(questID);
        return execMethod("GetQuest", params);
    }

    /**
     * Same null handling as getEvents: no collections means a null parameter list.
     */
    public boolean getSampleEvents(List<Object> eventCollections) {
        List<Object> params = null;
        if (eventCollections != null) {
            params = new ArrayList<Object>();
            params.add(eventCollections);
        }
        return execMethod("GetSampleEvents", params);
    }

    /**
     * eventID is passed as is; null is not filtered here.
     */
    public boolean joinEvent(String eventID) {
        List<Object> params = new ArrayList<Object>();
        params.add(eventID);
        return execMethod("JoinEvent", params);
    }

    /**
     * Sends exactly two elements in order, payload then eventCollections, and unlike getEvents
     * keeps a null collection as a null second element.
     */
    public boolean sendProgress(Map<String, Object> payload, List<Object> eventCollections) {
        List<Object> params = new ArrayList<Object>();
        params.add(payload);
        params.add(eventCollections);
        return execMethod("SendProgress", params);
    }

    // constructor
    public fueligniteimpl() {
        // launch on main thread
        fuelimpl.getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        // Called from a background thread, the constructor returns before the
                        // product is initialized and registered; on the UI thread, runOnUiThread
                        // runs this immediately.
                        launchOnMainThread();
                    }
                });
    }
}
