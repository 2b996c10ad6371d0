/*
 * Exercises the virtual goods calls of fuel against the PropellerServer shared through
 * FuelTestSupport, reading each reply from the Unity messages by action name. The test opens the
 * transaction socket and has the server push goods to it. It then syncs, acknowledges one good,
 * syncs again to see that good gone, and closes the socket.
 */
package com.solvefen.lib.fuelsdk;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class fuelVirtualGoodsTest {
    /** Goods listed and acknowledged; the transaction socket connects, brings pushed goods, disconnects. */
    @Test
    public void virtualGoodsListAcknowledgeAndTransactionSocket() throws Exception {
        FuelTestSupport.startGame();
        // The user id comes from the guest user that startGame waited for, so the pushed grant
        // goes to the signed-in user.
        String user = FuelTestSupport.fuelimpl().loadUserDetails().getString("userID");

        assertTrue(fuel.instance().openVirtualGoodsConnection());
        // The connected and disconnected events carry empty data objects, hence the checks for
        // length 0.
        assertEquals(0, awaitSent("fuelSDKVirtualGoodsTransactionConnected").length());
        String pushed = server.services().grantVirtualGoods(user, "gems", Arrays.asList("gem10", "gem50"));
        JSONObject event = awaitSent("fuelSDKVirtualGoodsList");
        assertEquals(pushed, event.getString("transactionID"));
        assertEquals("[\"gem10\",\"gem50\"]", event.getJSONArray("virtualGoods").toString());

        // SENT is cleared before each sync, so awaitSent finds the new list and not the one that
        // was pushed earlier.
        UnityPlayer.SENT.clear();
        assertTrue(fuel.instance().syncVirtualGoods("gems"));
        JSONObject list = awaitSent("fuelSDKVirtualGoodsList");
        assertEquals("[\"gem10\",\"gem50\"]", list.getJSONArray("virtualGoods").toString());
        // Acknowledging gem10 under the list's transaction id consumes it, which leaves only gem50
        // on the next sync.
        assertTrue(fuel.instance().acknowledgeVirtualGoods(list.getString("transactionID"), Collections.singletonList("gem10")));
        assertTrue(awaitSent("fuelSDKVirtualGoodsAcknowledged").getBoolean("consumed"));

        UnityPlayer.SENT.clear();
        assertTrue(fuel.instance().syncVirtualGoods("gems"));
        assertEquals("[\"gem50\"]", awaitSent("fuelSDKVirtualGoodsList").getJSONArray("virtualGoods").toString());

        assertTrue(fuel.instance().closeVirtualGoodsConnection());
        assertEquals(0, awaitSent("fuelSDKVirtualGoodsTransactionDisconnected").length());
    }
}
