/*
 * Drives the compete flow against the test server. The game starts, and tournament info and
 * challenge counts are pushed to Unity as messages. A match is then started on the server for the
 * stored user, and the test polls until the server holds the submitted score.
 */
package com.solvefen.lib.fuelsdk;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class fuelcompeteTest {
    /** Tournament info and challenge counts reach Unity; a match result is kept by the server. */
    @Test
    public void syncsCompeteDataAndSubmitsMatchResult() throws Exception {
        FuelTestSupport.startGame();
        fuelcompete.setup();
        fuelcompete.instance().syncTournamentInfo();
        JSONObject tournament = awaitSent("fuelSDKCompeteTournamentInfo");
        assertEquals("Tournament 1", tournament.getString("name"));

        String user = FuelTestSupport.fuelimpl().loadUserDetails().getString("userID");
        // The match is started on the server directly, so the challenge-count sync that follows is
        // expected to report exactly 1.
        String match = server.services().startMatch(user, tournament.getString("tournamentID"));
        fuelcompete.instance().syncChallengeCounts();
        assertEquals(1, awaitSent("fuelSDKCompeteChallengeCount").getInt("count"));

        Map<String, Object> result = new HashMap<>();
        result.put("matchID", match);
        result.put("score", 42);
        assertTrue(fuelcompete.instance().submitMatchResult(result));
        // Submission returns before the server has the result, so waitFor polls the match list for
        // the score. The server keeps the score as the string "42", though an int was submitted.
        FuelTestSupport.waitFor(() -> server.services().matches().toString().contains("\"score\":\"42\""));
        assertTrue(server.services().matches().toString().contains("\"score\":\"42\""));
    }
}
