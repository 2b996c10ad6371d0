package com.solvefen.lib.fuelsdk;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solvefen.lib.fuelsdk.unity.FuelSDKUnitySharedActivity;
import com.solvefen.lib.propeller.PropellerSDKCompeteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class fuelcompeteuiTest {
    private Activity game;
    private ShadowActivity.IntentForResult started;
    private PropellerSDKCompeteActivity screen;
    private WebView page;

    /** Launches the compete screen as Unity does, and opens it as the phone would. */
    private void launch() {
        assertTrue(fuelcompeteui.instance().launch());
        started = shadowOf(game).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(PropellerSDKCompeteActivity.class, started.intent).setup().get();
        page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page follows a link of its own. */
    private void tap(String link) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
    }

    /** The launcher hands the finished screen's result on, as the game activity does. */
    private void finished() throws Exception {
        FuelTestSupport.waitFor(screen::isFinishing);
        FuelSDKUnitySharedActivity.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The server's compete page; a social login round trip; a match ends the screen and reaches Unity. */
    @Test
    public void competeScreenPlaysAMatch() throws Exception {
        game = FuelTestSupport.startGame();
        fuelcompeteui.setup();
        launch();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/api/compete?"));

        tap("propeller://sociallogin?allowCache=true");
        assertTrue(awaitSent("fuelSDKSocialLoginRequest").getBoolean("allowCache"));
        assertTrue(fuel.instance().sdkSocialLoginCompleted(Collections.singletonMap("name", "Ann")));
        FuelTestSupport.idle();
        assertEquals("socialLoginCompleted({\"name\":\"Ann\"});", shadowOf(page).getLastEvaluatedJavascript());

        tap("propeller://match?tournamentID=t1");
        finished();
        JSONObject match = awaitSent("fuelSDKCompeteUICompletedMatch");
        assertEquals("t1", match.getString("tournamentID"));
        assertEquals(match.getString("matchID"), server.services().matches().get(server.services().matches().size() - 1).getString("matchID"));
    }

    /** Back ends the screen with an exit; a match the server refuses ends it with a failure. */
    @Test
    public void competeScreenExitsAndFails() throws Exception {
        game = FuelTestSupport.startGame();
        fuelcompeteui.setup();
        launch();
        screen.onBackPressed();
        finished();
        assertEquals(0, awaitSent("fuelSDKCompeteUICompletedExit").length());

        launch();
        tap("propeller://match?tournamentID=none");
        finished();
        assertEquals("UNKNOWN_TOURNAMENT", awaitSent("fuelSDKCompeteUICompletedFail").getString("message"));
    }
}
