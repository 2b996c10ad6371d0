package com.solvefen.lib.fuelsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solvefen.lib.fuelsdk.unity.FuelSDKUnitySharedActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PropellerServer;

/**
 * Starts the game as Unity does for the Fuel tests: one stand-in server for the whole run (the SDK's singletons
 * outlive a test), a game activity, its lifecycle through FuelSDKUnitySharedActivity, fuel.setup.
 */
public final class FuelTestSupport {
    public static final String OBJECT = "FuelListener";
    public static final String METHOD = "OnFuelMessage";
    public static PropellerServer server;
    public static ActivityController<UnityPlayerActivity> controller;

    private FuelTestSupport() {
    }

    /** The stand-in, started on first use and pointed at by propeller.api.url. */
    public static PropellerServer server() throws Exception {
        if (server == null) {
            server = PropellerServer.start();
            System.setProperty("propeller.api.url", server.url());
            server.putFile("dynamics/coreV1.js", "function InitEngine(config) {}");
            server.putFile("localization/en.json", "{\"hello\":\"Hello\"}");
        }
        return server;
    }

    /** The game up and set up, with a guest user from the stand-in. */
    public static Activity startGame() throws Exception {
        server();
        UnityPlayer.SENT.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).create().start();
        FuelSDKUnitySharedActivity.setUnityCallback(OBJECT, METHOD);
        FuelSDKUnitySharedActivity.onCreate(null);
        controller.resume();
        FuelSDKUnitySharedActivity.onResume();
        fuel.setup("lorvalor-game", "lorvalor-secret", false, true, true);
        waitFor(() -> fuelimpl().loadUserDetails().getString("userToken") != null);
        return controller.get();
    }

    public static void pauseGame() {
        FuelSDKUnitySharedActivity.onPause();
        controller.pause();
        idle();
    }

    static com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage fuelimpl() {
        return com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage.sharedInstance();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper (and lets background work finish) until the condition holds, at most 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** The data of the last message to Unity with this action, or null. */
    public static JSONObject sent(String action) throws Exception {
        JSONObject found = null;
        synchronized (UnityPlayer.SENT) {
            for (String[] message : UnityPlayer.SENT) {
                JSONObject json = new JSONObject(message[2]);
                if (OBJECT.equals(message[0]) && METHOD.equals(message[1]) && action.equals(json.getString("action"))) {
                    found = json.getJSONObject("data");
                }
            }
        }
        return found;
    }

    public static JSONObject awaitSent(String action) throws Exception {
        waitFor(() -> {
            try {
                return sent(action) != null;
            } catch (Exception e) {
                return false;
            }
        });
        return sent(action);
    }
}
