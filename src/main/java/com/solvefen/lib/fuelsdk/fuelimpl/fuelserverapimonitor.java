/*
 * Reports request outcomes per server API as local broadcasts. initialize stores a copy of the API
 * list once; update finds the first API whose prefix starts the request URL and sends a status
 * broadcast with its name, the success flag and a description under the extras "name", "success"
 * and "description".
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solvefen.lib.fuelsdk.fuelbroadcasttype;

import java.util.ArrayList;
import java.util.List;

public class fuelserverapimonitor {

    private List<fuelserverapi> mServerAPIs = null;

    private static fuelserverapimonitor sInstance = null;

    /**
     * The list is copied so later changes to the caller's list don't affect matching; null yields
     * an empty list, so update then always returns false.
     */
    private fuelserverapimonitor(List<fuelserverapi> serverAPIS) {

        if (serverAPIS == null) {
            mServerAPIs = new ArrayList<>();
        } else {
            mServerAPIs = new ArrayList<>(serverAPIS);
        }
    }

    private void report(Context context, String name, boolean success, String description) {

        Intent intent = new Intent();
        intent.setAction(fuelbroadcasttype.FSDK_BROADCAST_SERVER_API_STATUS_UPDATED.toString());
        intent.putExtra(FUEL_SDK_SERVER_API_MONITOR_INTENT_EXTRA_NAME, name);
        intent.putExtra(FUEL_SDK_SERVER_API_MONITOR_INTENT_EXTRA_SUCCESS, success);
        intent.putExtra(FUEL_SDK_SERVER_API_MONITOR_INTENT_EXTRA_DESCRIPTION, description);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    private static String FUEL_SDK_SERVER_API_MONITOR_INTENT_EXTRA_NAME = "name";
    private static String FUEL_SDK_SERVER_API_MONITOR_INTENT_EXTRA_SUCCESS = "success";
    private static String FUEL_SDK_SERVER_API_MONITOR_INTENT_EXTRA_DESCRIPTION = "description";

    /**
     * Only the first call creates the instance; later calls and their lists are ignored.
     */
    public static void initialize(List<fuelserverapi> serverAPIs) {
        if (sInstance == null) {
            sInstance = new fuelserverapimonitor(serverAPIs);
        }
    }

    /**
     * Returns null until initialize has been called.
     */
    public static fuelserverapimonitor sharedInstance() {
        return sInstance;
    }

    /**
     * Returns true only when a matching API was found and reported. APIs are checked in list order
     * and the first match wins, so with prefixes "/a" then "/a/b", the URL "/a/b/c" is reported as
     * the "/a" API.
     */
    public boolean update(Activity activity, String url, boolean success, String description) {

        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }

        for (fuelserverapi api : mServerAPIs) {
            if (api != null && url.startsWith(api.endPointPrefix())) {
                report(activity, api.name(), success, description);
                return true;
            }
        }

        return false;
    }
}
