/*
 * Robolectric tests of the Unity banner wrapper AdViewUnity. Each test starts the game on a fresh
 * SeltavexPhone and creates a bottom banner. It then takes the AdView as the last child of the
 * activity's content view and that AdView's first child as the ad page WebView, and drives the
 * page through Robolectric's WebView shadow. The anonymous listener turns each callback into a
 * word in calls, so every assertion checks both which callbacks came and their order.
 */
package io.seltavex.android.sdk.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.seltavex.android.sdk.ads.AdActivity;
import io.seltavex.android.sdk.ads.AdView;
import io.seltavex.android.sdk.unity.SeltavexPhone;
import io.seltavex.android.sdk.unity.SeltavexSdkPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewUnityTest {
    private SeltavexPhone phone;
    /**
     * Compared through List.toString, so two callbacks read "[loaded, left]". Each test needs it
     * empty at the start, which holds because JUnit makes a new test instance for every test
     * method.
     */
    private final List<String> calls = new ArrayList<>();
    private final AdListenerUnity unity = new AdListenerUnity() {
        public void onAdViewLoaded() {
            calls.add("loaded");
        }

        public void onAdViewFailedToLoad() {
            calls.add("failed");
        }

        public void onAdViewLeftApplication() {
            calls.add("left");
        }

        public void onAdViewReturnedToApplication() {
            calls.add("returned");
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
    public void bannerLoadsAndAClickGoesOutAndBack() {
        SeltavexSdkPlayerActivity game = phone.startGame();
        AdViewUnity banner = new AdViewUnity(unity);
        banner.createBottomBanner(AdView.AD_UNIT_ID_TEST);
        ViewGroup content = game.findViewById(android.R.id.content);
        // Relies on createBottomBanner adding the AdView as the content view's last child.
        AdView adView = (AdView) content.getChildAt(content.getChildCount() - 1);
        WebView page = (WebView) adView.getChildAt(0);
        // This test marks the page as loaded before loadAd is called.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        banner.loadAd();
        // Waits until at least one callback is recorded before the assertion reads calls.
        phone.settle(() -> !calls.isEmpty());
        assertEquals("[loaded]", calls.toString());
        banner.hide();
        assertEquals(View.GONE, adView.getVisibility());
        banner.show();
        assertEquals(View.VISIBLE, adView.getVisibility());

        // Following a link from the ad page must report "left" at once, because the next assertion
        // runs without settling.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.adshop.example/collections/geek");
        assertEquals("[loaded, left]", calls.toString());
        phone.open(AdActivity.class);
        // The browser intent must be ACTION_VIEW and carry the clicked URL unchanged.
        Intent browser = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.adshop.example/collections/geek", browser.getDataString());
        phone.leaveAndComeBack();
        assertEquals("[loaded, left, returned]", calls.toString());
        phone.back();

        banner.destroy();
        // destroy must detach the AdView from the content view.
        assertEquals(null, adView.getParent());
    }

    @Test
    public void bannerLoadsAgainAfterAFailedLoad() {
        SeltavexSdkPlayerActivity game = phone.startGame();
        AdViewUnity banner = new AdViewUnity(unity);
        banner.createBottomBanner(AdView.AD_UNIT_ID_TEST);
        ViewGroup content = game.findViewById(android.R.id.content);
        WebView page = (WebView) ((AdView) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        banner.loadAd();
        shadowOf(page).getWebViewClient().onPageStarted(page, "about:blank", null);
        // The page fails with error code -2 between start and finish, and the test expects the
        // first loadAd to report "failed". After the successful page load, the second loadAd
        // should report "loaded", so settle waits for two entries.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "about:blank");
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        banner.loadAd();
        phone.settle(() -> calls.size() == 2);
        assertEquals("[failed, loaded]", calls.toString());
    }
}
