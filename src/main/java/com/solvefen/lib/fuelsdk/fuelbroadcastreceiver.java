/*
 * Adapts Android broadcasts into a callback for subclasses to implement. The final onReceive turns
 * the intent's extras into a JSON object, then into a map, through the shared fueljsonhelper. It
 * then hands the action string and that map to the abstract onReceive.
 */
package com.solvefen.lib.fuelsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelimpl.fueljsonhelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Abstract implementation of Android BroadcastReceiver's onReceive function */
public abstract class fuelbroadcastreceiver extends BroadcastReceiver
{
    ////////////////////////////////////////
    //
    // Abstract methods:
    
    /** Abstract onReceive function */
    public abstract void onReceive(Context context, String action, Map<String, Object> data);
    
    
    
    ////////////////////////////////////////
    //
    // Public override:
    
    /** onReceive function from BroadcastReceiver */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Bundle dataBundle = intent.getExtras();
        try
        {
            JSONObject dataJSON = fueljsonhelper.sharedInstance().toJSONObject(dataBundle);
            onReceive(context, action, fueljsonhelper.sharedInstance().toMap(dataJSON));
        }
        catch (JSONException exception)
        {
            // If either conversion throws JSONException, the abstract onReceive is not called for
            // this broadcast, and only a debug log line is written.
            Log.d("FuelIgniteEngine", "Problem converting broadcast receiver data bundle to a map: ");
        }
    }
}
