package io.seltavex.android.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import io.seltavex.android.sdk.ads.AdCampaignManager;
import io.seltavex.android.sdk.content.SeltavexSdk;
import io.seltavex.android.sdk.net.ServerAPI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.SeltavexServer;

/**
 * The phone side of the Seltavex tests: a fresh SDK state and stand-in server per test, the Unity
 * activity (SeltavexSdkPlayerActivity, joined to the SDK as the launcher is), and the screens the
 * SDK starts, driven through their lifecycle as the system would.
 */
public class SeltavexPhone {
    public final SeltavexServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public SeltavexPhone() throws Exception {
        // The SDK keeps process-wide state, which outlives one test's application.
        set(SeltavexSdk.class, null, "initialized_", false);
        set(SeltavexSdk.class, null, "hasResLocaleSetOutside_", false);
        for (String f : new String[] {"resultListener_", "cbSendMessage_", "pendingMessage_", "codeAdapter_"})
            set(SeltavexSdkPlayerActivity.class, null, f, null);
        for (String f : new String[] {"instance_", "codeAdapter_", "codeListener_"})
            set(SdkManagerUnity.class, null, f, null);
        set(SeltavexSdkUnity.class, null, "cbSendMessage_", null);
        set(AdCampaignManager.class, AdCampaignManager.getInstance(), "initialized_", false);
        set(AdCampaignManager.class, AdCampaignManager.getInstance(), "fetchingCampaigns_", false);
        ServerAPI.setAccessToken(null);
        // Frames wait for the clock (step), so the activation screen's endless rotation does not
        // spin it.
        ShadowChoreographer.setPaused(true);
        UnityPlayer.SENT.clear();

        server = SeltavexServer.start();
        System.setProperty("seltavex.server.url", server.url());
        System.setProperty("seltavex.ads.url", server.url());
        // The Unity activity receives the SDK's results, as the launcher's intent filter declares.
        ComponentName host = new ComponentName(app, SeltavexSdkPlayerActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        IntentFilter result = new IntentFilter("powercoreresult." + app.getPackageName());
        result.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, result);
    }

    private static void set(Class<?> c, Object target, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    public void close() {
        server.stop();
    }

    public void nfcOn() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** Starts the Unity activity, which initializes the SDK. */
    public SeltavexSdkPlayerActivity startGame() {
        ActivityController<SeltavexSdkPlayerActivity> c = Robolectric.buildActivity(SeltavexSdkPlayerActivity.class);
        stack.add(c);
        c.setup();
        step();
        return c.get();
    }

    /** The activity started last, brought up over the current top, which pauses. */
    public <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** An activity the system starts with that intent over the current top. */
    public <T extends Activity> T show(Class<T> type, Intent intent) {
        step();
        top().pause();
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        stack.add(c);
        c.setup();
        step();
        removeFinished(stack.size() - 2);
        return c.get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Screens that finished below the top are gone, as the system destroys them. */
    private void removeFinished(int from) {
        for (int i = from; i >= 0; i--)
            if (stack.get(i).get().isFinishing())
                stack.remove(i).stop().destroy();
    }

    /**
     * Closes the finishing screens on top and resumes the one below, handing it a result intent
     * that was started for the game (the launcher, whose part the Unity activity plays here).
     */
    public void back() {
        while (top().get().isFinishing()) {
            top().pause();
            removeFinished(stack.size() - 1);
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && String.valueOf(next.getAction()).startsWith("powercoreresult."))
                top().newIntent(shadowOf(app).getNextStartedActivity());
            top().resume();
            step();
        }
    }

    /** The user leaves the top screen for another app and comes back to it. */
    public void leaveAndComeBack() {
        top().pause().stop();
        top().restart().start().resume();
        step();
    }

    /** One frame passes: the main looper runs what is due by then. */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Frames pass and background work goes on until the condition holds. */
    public void settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 10000;
        do {
            step();
            if (until.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("timed out");
    }

    public static void tap(Activity a, String idName) {
        View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        assertNotNull(idName, v);
        v.performClick();
    }

    public static <V extends View> V view(Activity a, String idName) {
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    /** The last message sent to Unity: {object, method, message}. */
    public String[] lastSent() {
        settle(() -> !UnityPlayer.SENT.isEmpty());
        return UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
    }
}
