/*
 * Checks that AdCampaignListenerImplUnity passes the ad manager's events on to Unity as strings.
 * The test adds one campaign to the server and starts the game. It then initializes the ad manager
 * with the game activity and registers the adapter around a recording listener. It fetches the
 * campaigns and clicks the one that comes back, checking the click event on the server and the
 * browser intent.
 */
package io.seltavex.android.sdk.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.seltavex.android.sdk.ads.AdCampaign;
import io.seltavex.android.sdk.ads.AdCampaignManager;
import io.seltavex.android.sdk.unity.SeltavexPhone;
import io.seltavex.android.sdk.unity.SeltavexSdkPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCampaignListenerImplUnityTest {
    private SeltavexPhone phone;
    /**
     * Each entry is the error code, a space, then the campaigns JSON or the destination URL.
     */
    private final List<String> calls = new ArrayList<>();
    private final AdCampaignListenerUnity unity = new AdCampaignListenerUnity() {
        public void onCampaignFetched(String campaigns, int errorCode) {
            calls.add(errorCode + " " + campaigns);
        }

        public void onCampaignLeavingApplication(String url, int errorCode) {
            calls.add(errorCode + " " + url);
        }
    };

    @Before
    public void setUp() throws Exception {
        phone = new SeltavexPhone();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void fetchedCampaignIsClickedThrough() throws Exception {
        phone.server.addCampaign("c1", "Tappers", "Play more", "https://img.example/c1.png", "https://shop.example/c1");
        SeltavexSdkPlayerActivity game = phone.startGame();
        AdCampaignManager ads = AdCampaignManager.getInstance();
        ads.initialize(game);
        AdCampaignListenerImplUnity listener = new AdCampaignListenerImplUnity(unity);
        ads.addListener(listener);
        // fetchCampaigns only starts the fetch; the listener is called later from background work.
        assertTrue(ads.fetchCampaigns());
        phone.settle(() -> calls.size() == 1);
        // substring(2) drops the "0 " prefix, which holds only while the error code has one digit.
        JSONObject campaign = new JSONObject(calls.get(0).substring(2)).getJSONArray("campaigns").getJSONObject(0);
        assertEquals("0 c1", calls.get(0).substring(0, 2) + campaign.getString("id"));
        assertEquals("https://shop.example/c1", campaign.getString("dest_url"));

        // The click is reported to the server and opens the campaign's destination, which the
        // listener gets as "leaving application".
        assertTrue(ads.notifyCampaignEvent("c1", AdCampaign.EVENT_CLICK, game));
        phone.settle(() -> calls.size() == 2);
        assertEquals("0 https://shop.example/c1", calls.get(1));
        assertEquals("[click c1]", phone.server.events().toString());
        // The destination opens as a plain ACTION_VIEW intent on its URL.
        Intent opened = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/c1", opened.getDataString());
    }
}
