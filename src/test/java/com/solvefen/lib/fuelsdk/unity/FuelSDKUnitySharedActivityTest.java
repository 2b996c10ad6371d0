/*
 * Checks the Unity bridge. startGame must point the Fuel core at the test server's API and report
 * a successful server status to Unity. It must also fetch the dynamics engine into the web proxy's
 * result cache, which pauseGame saves to storage. A broadcast through fuelresponder must reach
 * Unity exactly once, as JSON with nested Bundles turned back into objects and arrays.
 */
package com.solvefen.lib.fuelsdk.unity;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.solvefen.lib.fuelsdk.FuelTestSupport;
import com.solvefen.lib.fuelsdk.fuelbroadcasttype;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelresponder;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelutil;
import com.unity3d.player.UnityPlayer;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelwebproxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FuelSDKUnitySharedActivityTest {
    /** Lifecycle and setup: environment from the setting, engine code from the CDN, server status to Unity. */
    @Test
    public void setupFetchesEngineAndReportsServerStatus() throws Exception {
        FuelTestSupport.startGame();
        assertEquals(server.url() + "/api", fuelimpl.globalFuelCore().getEnvironmentData().get("fuelApiUrl"));
        JSONObject status = awaitSent("fuelSDKServerAPIStatusUpdated");
        assertNotNull(status);
        assertTrue(status.getBoolean("success"));
        FuelTestSupport.waitFor(() -> server.count("GET /cdn/dynamics/coreV1.js") > 0);
        // lastResultCache is private, and the fetch finishes on a background thread, so its string
        // form is polled for the engine file name.
        FuelTestSupport.waitFor(() -> String.valueOf((Object) ReflectionHelpers.getField(fuelwebproxy.sharedInstance(), "lastResultCache")).contains("coreV1.js"));
        FuelTestSupport.pauseGame();
        // Read after pauseGame, the step expected to save the proxy cache to storage.
        assertTrue(fuelstorage.sharedInstance().loadWebProxyCache().contains("coreV1.js"));
    }

    /** Each fuelbroadcasttype broadcast reaches Unity once, as {"action","data"} with nested data converted. */
    @Test
    public void broadcastReachesUnityOnceWithItsData() throws Exception {
        FuelTestSupport.startGame();
        Map<String, Object> match = new HashMap<>();
        match.put("score", 42);
        // A list that mixes a string and a map, so conversion is checked both for nested lists and
        // for maps inside lists.
        match.put("players", Arrays.asList((Object) "ann", new HashMap<String, Object>(Collections.singletonMap("id", 7))));
        Bundle data = new Bundle();
        // toBundle turns the map into nested Bundles, which the responder has to turn back into
        // JSON objects and arrays.
        data.putBundle("match", fuelutil.sharedInstance().toBundle(match));
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_MATCH.toString(), data);
        JSONObject sent = awaitSent("fuelSDKCompeteUICompletedMatch").getJSONObject("match");
        assertEquals(42, sent.getInt("score"));
        assertEquals("ann", sent.getJSONArray("players").getString(0));
        assertEquals(7, sent.getJSONArray("players").getJSONObject(1).getInt("id"));
        int count = 0;
        // Counts each recorded message whose payload names the match broadcast; a second delivery
        // would make the count 2.
        for (String[] message : UnityPlayer.SENT) {
            count += message[2].contains("fuelSDKCompeteUICompletedMatch") ? 1 : 0;
        }
        assertEquals(1, count);
        FuelTestSupport.pauseGame();
    }
}
