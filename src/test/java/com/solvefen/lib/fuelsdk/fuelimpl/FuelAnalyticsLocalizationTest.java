/*
 * Checks two services against the test server. Localization files are downloaded into storage and
 * their paths reported to Unity, and a language switch fetches the new file exactly once.
 * Analytics errors raised with no active network are held back, capped by the server's
 * MaxCachedAnalyticsEvents setting with a truncation event, and delivered after the network
 * returns.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvefen.lib.fuelsdk.FuelTestSupport;
import com.solvefen.lib.fuelsdk.fuel;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.PropellerServer;

@RunWith(RobolectricTestRunner.class)
public class FuelAnalyticsLocalizationTest {
    /** The localization file is downloaded from the stand-in and its path reaches Unity. */
    @Test
    public void localizationFileIsDownloadedAndReported() throws Exception {
        FuelTestSupport.startGame();
        fuellocalization.sharedInstance().setup();
        // setup downloads in the background, so waitFor polls until storage holds at least one
        // localization entry before Unity is asked for the file.
        FuelTestSupport.waitFor(() -> !fuelstorage.sharedInstance().loadLocalizationData().isEmpty());
        assertTrue(fuel.getLocalizationFile());
        String path = awaitSent("fuelSDKLocalizationLoaded").getString("fileName");
        assertEquals("{\"hello\":\"Hello\"}", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // Another language: its file is downloaded once and named from then on.
        FuelTestSupport.server().putFile("localization/fr.json", "{\"hello\":\"Bonjour\"}");
        // The request count before switching, so the assertion below checks for exactly one more
        // GET of fr.json rather than a total.
        int requested = FuelTestSupport.server().count("GET /cdn/localization/fr.json");
        // Empties the list of messages sent to Unity, so that only messages sent after the
        // language switch remain in it.
        UnityPlayer.SENT.clear();
        fuel.instance().setLanguageCode("fr");
        FuelTestSupport.waitFor(() -> fuelstorage.sharedInstance().loadLocalizationData().containsKey("fr.json"));
        assertTrue(fuel.getLocalizationFile());
        path = awaitSent("fuelSDKLocalizationLoaded").getString("fileName");
        assertEquals("{\"hello\":\"Bonjour\"}", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        assertEquals(requested + 1, FuelTestSupport.server().count("GET /cdn/localization/fr.json"));
        // Null sets the language back, and the test waits until en.json is in storage again before
        // pausing the game.
        fuel.instance().setLanguageCode(null);
        FuelTestSupport.waitFor(() -> fuelstorage.sharedInstance().loadLocalizationData().containsKey("en.json"));
        FuelTestSupport.pauseGame();
    }

    /** Errors made offline are kept, folded beyond MaxCachedAnalyticsEvents, and sent with a valid token later. */
    @Test
    public void offlineEventsAreKeptFoldedAndSentLater() throws Exception {
        PropellerServer server = FuelTestSupport.server();
        // With a cap of 2 cached events, three offline errors overflow by one. As the expected
        // list below shows, error 1 is folded into a Truncated events entry with count 1, while
        // errors 2 and 3 are kept.
        server.putDynamicData("MaxCachedAnalyticsEvents", 2);
        Activity game = FuelTestSupport.startGame();
        int before = server.trackedEvents().size();
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network info is how the phone looks offline; the previous info is held in
        // online so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int i = 1; i <= 3; i++) {
            assertTrue(fuelanalytics.sharedInstance().sendErrorAnalytics("Offline", "error " + i, null));
        }
        // Nothing reached the server while offline, though sendErrorAnalytics returned true for
        // each of the three errors.
        assertEquals(before, server.trackedEvents().size());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Runs the main-looper work that falls due within ten seconds of simulated time after the
        // network is back.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A warning sent while online. waitFor expects four new events: the truncation record, two
        // errors and this warning.
        fuelanalytics.sharedInstance().sendWarningAnalytics("Online", "back", null);
        FuelTestSupport.waitFor(() -> server.trackedEvents().size() >= before + 4);

        List<String> received = new ArrayList<>();
        for (JSONObject event : server.trackedEvents().subList(before, server.trackedEvents().size())) {
            JSONObject properties = event.getJSONObject("properties");
            // Each event is summarised as name:message, taking errorMessage, else
            // truncatedEventsCount, else warningMessage, so each of the four kinds yields one
            // value.
            received.add(event.getString("event") + ":" + properties.optString("errorMessage", properties.optString("truncatedEventsCount", properties.optString("warningMessage"))));
        }
        assertEquals("[Truncated events:1, Errors:error 2, Errors:error 3, Warnings:back]", received.toString());
        FuelTestSupport.pauseGame();
    }
}
