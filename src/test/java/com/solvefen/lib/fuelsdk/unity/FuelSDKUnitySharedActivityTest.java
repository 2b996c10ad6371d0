package com.solvefen.lib.fuelsdk.unity;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvefen.lib.fuelsdk.FuelTestSupport;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelSDKUnitySharedActivityTest {
    /** Job 1: lifecycle and setup: environment from the setting, engine code from the CDN, server status to Unity. */
    @Test
    public void setupFetchesEngineAndReportsServerStatus() throws Exception {
        FuelTestSupport.startGame();
        assertEquals(server.url() + "/api", fuelimpl.globalFuelCore().getEnvironmentData().get("fuelApiUrl"));
        JSONObject status = awaitSent("fuelSDKServerAPIStatusUpdated");
        assertNotNull(status);
        assertTrue(status.getBoolean("success"));
        FuelTestSupport.waitFor(() -> server.count("GET /cdn/dynamics/coreV1.js") > 0);
        Thread.sleep(300);
        FuelTestSupport.idle();
        FuelTestSupport.pauseGame();
        assertTrue(fuelstorage.sharedInstance().loadWebProxyCache().contains("coreV1.js"));
    }
}
