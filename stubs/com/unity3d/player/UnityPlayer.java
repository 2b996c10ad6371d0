/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not here). It holds the activity
 * that runs the game and takes the messages that Java sends to the game's scripts: each is kept in order in
 * SENT, so that the console and the tests can read it, and printed.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as {object, method, message}. */
    public static final List<String[]> SENT = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (SENT) {
            SENT.add(new String[] { gameObject, method, message });
        }
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
