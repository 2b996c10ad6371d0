/*
 * Checks user data and settings that go from the fuel facade to the server and to PropellerSDK.
 * The guest user's info comes back with its id, a nickname update is stored both on the server and
 * locally, and avatars added on the server reach Unity. The language, notification icon and
 * compete orientation settings land in the core's environment data, in storage and in
 * PropellerSDK.
 */
package com.solvefen.lib.propeller;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvefen.lib.fuelsdk.FuelTestSupport;
import com.solvefen.lib.fuelsdk.fuel;
import com.solvefen.lib.fuelsdk.fuelcompeteui;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;
import com.solvefen.lib.fuelsdk.fuelorientationtype;
import com.valberex.google.LorvalorResource.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PropellerSDKTest {
    /** The guest user's info, an update kept by the server, the server's avatars. */
    @Test
    public void userInfoUpdateAndAvatars() throws Exception {
        FuelTestSupport.startGame();
        // Added before the request, so it is the first avatar the server lists.
        server.addAvatar("http://127.0.0.1/avatars/owl.png");
        String userId = fuelstorage.sharedInstance().loadUserDetails().getString("userID");
        assertTrue(fuel.instance().requestUserInfo());
        assertEquals(userId, awaitSent("fuelSDKUserInfo").getString("userID"));

        // The update must show in three places: the Unity reply, the server's user record and the
        // stored user details.
        assertTrue(fuel.instance().requestUpdateUserInfo(Collections.singletonMap("nickname", (Object) "Lorva")));
        assertEquals("Lorva", awaitSent("fuelSDKUserUpdated").getString("nickname"));
        assertEquals("Lorva", server.user(userId).getString("nickname"));
        assertEquals("Lorva", fuelstorage.sharedInstance().loadUserDetails().getString("nickname"));

        assertTrue(fuel.instance().requestUserAvatars());
        JSONObject avatars = awaitSent("fuelSDKUserAvatars");
        assertEquals("http://127.0.0.1/avatars/owl.png", avatars.getJSONArray("avatars").getString(0));
        FuelTestSupport.pauseGame();
    }

    /** Language, notification icon and orientation reach PropellerSDK. */
    @Test
    public void settersReachPropellerSDK() throws Exception {
        FuelTestSupport.startGame();
        fuel.instance().setLanguageCode("fr");
        // The language code selects the localization file path kept in the core's environment
        // data, which must end in /fr.json.
        assertTrue(((String) fuelimpl.globalFuelCore().getEnvironmentData().get("localizationData")).endsWith("/fr.json"));
        assertTrue(fuel.instance().setNotificationIcon("notify_icon"));
        // The icon is named as a string and stored as the drawable's resource id, so it must exist
        // in the R class.
        assertEquals(R.drawable.notify_icon, fuelstorage.sharedInstance().loadNotificationIcon(FuelTestSupport.controller.get()));
        fuelcompeteui.setup();
        // The landscape setting is expected to reach PropellerSDK as landscapeAuto.
        fuelcompeteui.instance().setOrientation(fuelorientationtype.landscape);
        assertEquals("landscapeAuto", PropellerSDK.instance().orientation());
        // Sets the language back to null, so that later tests do not start in French.
        fuel.instance().setLanguageCode(null);
        FuelTestSupport.pauseGame();
    }
}
