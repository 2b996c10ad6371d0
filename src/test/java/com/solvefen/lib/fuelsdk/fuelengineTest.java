/*
 * Exercises the dynamics and ignite script engines, each held in a product's private WebView, by
 * playing the page's script side. readyEngine finds that WebView by reflection, finishes its page
 * load, checks for the InitEngine call and answers engineReady through the fuelhost connector.
 * Each test then checks two things: that SDK calls become evaluated JavaScript, and that connector
 * calls (respond, exportData, request, storeLocalNotifications) reach Unity, storage or the
 * server.
 */
package com.solvefen.lib.fuelsdk;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelproduct;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelproductimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelwebjsconnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Robolectric's WebView runs no script, so these play each engine through its connector's script side. */
@RunWith(RobolectricTestRunner.class)
public class fuelengineTest {
    /**
     * Both fields are set by readyEngine and read by the test afterwards, so they hold only the
     * engine of the latest readyEngine call.
     */
    private WebView engine;
    private fuelwebjsconnector script;

    /**
     * Loads the product's engine page and answers InitEngine as the engine does for the stored user; the product's
     * own call (false until ready) starts the engine fetch again if an earlier test's retries ran out.
     */
    private void readyEngine(String productName, BooleanSupplier call) throws Exception {
        // Keeps the last registered product whose name matches. If none matches, it stays null and
        // the reflective read below throws.
        fuelproduct product = null;
        for (fuelproduct registered : fuelimpl.getProducts()) {
            product = productName.equals(registered.getProductName()) ? registered : product;
        }
        // jsEngine is private to fuelproductimpl, so it is read by reflection, and renaming that
        // field breaks these tests.
        Field field = fuelproductimpl.class.getDeclaredField("jsEngine");
        field.setAccessible(true);
        engine = (WebView) field.get(product);
        // The || short-circuits: the product's call runs only while no page data has been loaded
        // yet.
        FuelTestSupport.waitFor(() -> shadowOf(engine).getLastLoadDataWithBaseURL() != null || call.getAsBoolean());
        // Robolectric does not finish page loads itself, so onPageFinished is called here, and the
        // assert below expects it to have led to an InitEngine call.
        shadowOf(engine).getWebViewClient().onPageFinished(engine, "about:blank");
        FuelTestSupport.idle();
        assertTrue(shadowOf(engine).getLastEvaluatedJavascript().startsWith("InitEngine.apply(null, "));
        // The connector object the product registered under the name fuelhost; calling it plays
        // what the engine's script would call.
        script = (fuelwebjsconnector) shadowOf(engine).getJavascriptInterface("fuelhost");
        String user = fuelstorage.sharedInstance().loadUserDetails().getString("userID");
        // A success reply carrying the stored user's id as uuid. After idling, the product is
        // expected to report its engine as loaded to Unity.
        script.engineReady("{\"success\":true,\"uuid\":\"" + user + "\"}");
        FuelTestSupport.idle();
    }

    @Test
    public void dynamicsEngineRunsAndAnswers() throws Exception {
        FuelTestSupport.startGame();
        readyEngine("dynamics", fueldynamics.instance()::syncUserValues);
        assertEquals(0, awaitSent("fuelSDKDynamicsLoaded").length());

        assertTrue(fueldynamics.instance().setUserConditions(Collections.singletonMap("level", 3)));
        FuelTestSupport.idle();
        assertEquals("SetUserConditions.apply(null, [{\"level\":3}]);", shadowOf(engine).getLastEvaluatedJavascript());
        assertTrue(fueldynamics.instance().syncUserValues());
        FuelTestSupport.idle();
        assertEquals("SyncUserValues();", shadowOf(engine).getLastEvaluatedJavascript());

        // Between them, exportData and respond must leave the values both in Unity's
        // fuelSDKUserValues message and in fuelstorage's dynamics user values.
        script.exportData("gv", "{\"coins\":5}");
        script.respond("fuelSDKUserValues", "{\"coins\":5}");
        assertEquals(5, awaitSent("fuelSDKUserValues").getInt("coins"));
        assertEquals(5, fuelstorage.sharedInstance().loadDynamicsUserValues().getInt("coins"));

        // Notifications arrive as a JSON array under the key "1". Storage keeps each entry as a
        // Bundle in the dynamics group, read back here as a parcelable list.
        script.storeLocalNotifications("1", "[{\"date\":4102444800000,\"message\":\"Come back\",\"count\":1}]");
        FuelTestSupport.idle();
        assertEquals("Come back", ((Bundle) fuelstorage.sharedInstance().loadLocalNotifications()
                .getBundle("dynamics").getParcelableArrayList("1").get(0)).getString("message"));
    }

    @Test
    public void igniteEngineRunsAndProxiesRequests() throws Exception {
        FuelTestSupport.startGame();
        // Ignite's engine code is put on the server before setup, so the fetch that setup starts
        // can find it.
        server.putFile("ignite/coreV1.js", "function InitEngine(config) {}");
        fuelignite.setup();
        // getEvents(null) is the product call readyEngine may use to retry while the engine is not
        // yet ready.
        readyEngine("ignite", () -> fuelignite.instance().getEvents(null));
        assertEquals(0, awaitSent("fuelSDKIgniteLoaded").length());

        assertTrue(fuelignite.instance().getEvents(Collections.singletonList("daily")));
        FuelTestSupport.idle();
        assertEquals("GetEvents.apply(null, [[\"daily\"]]);", shadowOf(engine).getLastEvaluatedJavascript());
        script.respond("fuelSDKIgniteEvents", "{\"events\":[{\"id\":\"e1\"}]}");
        assertEquals("e1", awaitSent("fuelSDKIgniteEvents").getJSONArray("events").getJSONObject(0).getString("id"));

        // The engine asks the host to make an HTTP request, and the answer is expected back as a
        // RespondToRequest call carrying the same id, r1.
        script.request("r1", "GET", server.url() + "/api/avatars", "{}", null);
        FuelTestSupport.waitFor(() -> shadowOf(engine).getLastEvaluatedJavascript().startsWith("RespondToRequest"));
        assertTrue(shadowOf(engine).getLastEvaluatedJavascript().startsWith("RespondToRequest.apply(null, [\"r1\",{"));

        // A cached answer is the one stored for the same parameters, not another bucket's.
        String goods = server.url() + "/api/virtualgoods";
        // r2 fetches and stores the gems bucket. r3 asks for the coins bucket with cacheRespond
        // and no fetch, so its only possible answer is from cache, and the reply must say
        // cachemiss.
        script.request("r2", "GET", goods, "{\"bucket\":\"gems\"}", "{\"fetchStore\":true}");
        FuelTestSupport.waitFor(() -> shadowOf(engine).getLastEvaluatedJavascript().contains("\"r2\""));
        script.request("r3", "GET", goods, "{\"bucket\":\"coins\"}", "{\"cacheRespond\":true,\"fetchRespond\":false}");
        FuelTestSupport.waitFor(() -> shadowOf(engine).getLastEvaluatedJavascript().contains("\"r3\""));
        assertTrue(shadowOf(engine).getLastEvaluatedJavascript().contains("cachemiss"));
    }
}
