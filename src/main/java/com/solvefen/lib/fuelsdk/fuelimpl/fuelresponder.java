/*
 * Delivers results as local broadcasts: respond posts to the UI thread an Intent whose action is
 * the response key, carrying the bundle's extras when a bundle is given.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class fuelresponder {

    private static fuelresponder sInstance = null;

    private fuelresponder() {
    }

    private void respondOnMainThread(final String key, final Bundle bundle) {
        Intent responseIntent = new Intent(key);
        if (bundle != null) {
            responseIntent.putExtras(bundle);
        }

        LocalBroadcastManager.getInstance(fuelimpl.getActivity()).sendBroadcast(responseIntent);
    }

    /**
     * The single instance is created on the first call.
     */
    public static fuelresponder sharedInstance() {
        if (sInstance == null) {
            sInstance = new fuelresponder();
        }

        return sInstance;
    }

    public void respond(final String responseKey, final Bundle data) {

        fuelimpl.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                respondOnMainThread(responseKey, data);
            }
        });
    }
}
