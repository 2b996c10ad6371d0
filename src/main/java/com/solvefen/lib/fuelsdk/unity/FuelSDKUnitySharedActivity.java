/*
 * Lets a game engine script drive the SDK through static calls. Lifecycle methods forward to fuel
 * with the engine's current activity. A local broadcast receiver turns each SDK broadcast into one
 * JSON string message to a named game object. The receiver is registered once, by onCreate or
 * setUnityCallback, whichever first has a non-null activity. sPendingMessages is the lock around
 * the target names and the queue, so each message is either queued before setUnityCallback drains
 * the queue or sent directly after it.
 */
package com.solvefen.lib.fuelsdk.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuel;
import com.solvefen.lib.fuelsdk.fuelbroadcastreceiver;
import com.solvefen.lib.fuelsdk.fuelbroadcasttype;
import com.solvefen.lib.fuelsdk.fuelimpl.fueljsonhelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity's side of the SDK: the game activity's lifecycle reaches fuel with Unity's current
 * activity, and every fuelbroadcasttype broadcast goes back to the game as one UnitySendMessage
 * {"action":...,"data":{...}} to the object and method set with setUnityCallback; messages that
 * come before it (a notification's data on a cold start) are kept and sent when it is set.
 */
public class FuelSDKUnitySharedActivity
{
    /**
     * Null until setUnityCallback; the receiver tests it to choose between queueing and sending.
     */
    private static String sGameObjectName = null;
    private static String sGameObjectMethodName = null;
    /**
     * Held statically so that any later registration call returns early.
     */
    private static fuelbroadcastreceiver sReceiver = null;
    private static final List<String> sPendingMessages = new ArrayList<String>();

    public static void setUnityCallback(String gameObjectName, String gameObjectMethodName)
    {
        synchronized (sPendingMessages)
        {
            sGameObjectName = gameObjectName;
            sGameObjectMethodName = gameObjectMethodName;
            // Also registers here, covering a callback set before onCreate had an activity;
            // registerReceiver does nothing when a receiver already exists.
            registerReceiver(UnityPlayer.currentActivity);
            for (String message : sPendingMessages)
            {
                UnityPlayer.UnitySendMessage(sGameObjectName, sGameObjectMethodName, message);
            }
            // Cleared after the replay so no queued message goes out twice.
            sPendingMessages.clear();
        }
    }

    public static void onCreate(Bundle savedInstanceState)
    {
        Activity activity = UnityPlayer.currentActivity;
        fuel.onCreate(activity);
        registerReceiver(activity);
    }

    public static void onResume()
    {
        fuel.onResume(UnityPlayer.currentActivity);
    }

    public static void onPause()
    {
        fuel.onPause(UnityPlayer.currentActivity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        fuel.onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
    }

    private static void registerReceiver(Context context)
    {
        if (sReceiver != null || context == null)
        {
            return;
        }
        IntentFilter filter = new IntentFilter();
        // Every fuelbroadcasttype's string form becomes an action, so the game receives all SDK
        // events.
        for (fuelbroadcasttype type : fuelbroadcasttype.values())
        {
            filter.addAction(type.toString());
        }
        sReceiver = new fuelbroadcastreceiver()
        {
            @Override
            public void onReceive(Context context, String action, Map<String, Object> data)
            {
                try
                {
                    JSONObject message = new JSONObject();
                    message.put("action", action);
                    // A null data map becomes {}, since toJSONObject returns an empty object for a
                    // null Map.
                    message.put("data", fueljsonhelper.sharedInstance().toJSONObject(data));
                    synchronized (sPendingMessages)
                    {
                        if (sGameObjectName == null)
                        {
                            sPendingMessages.add(message.toString());
                        }
                        else
                        {
                            UnityPlayer.UnitySendMessage(sGameObjectName, sGameObjectMethodName, message.toString());
                        }
                    }
                }
                catch (JSONException exception)
                {
                    Log.d("FuelSDKUnity", "Unable to send " + action + " to Unity");
                }
            }
        };
        // Local broadcasts only: the receiver hears the SDK's in-process broadcasts, not other
        // apps' broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(sReceiver, filter);
    }
}
