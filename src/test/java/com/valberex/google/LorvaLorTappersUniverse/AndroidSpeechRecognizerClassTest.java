/*
 * Checks the AndroidSpeechRecognizerClass launcher as Unity uses it. Creating it makes it the
 * current activity for Unity and Fuel and hands a Seltavex code result from its launch intent to
 * the registered Unity object. A result from the scanner started through SeltavexSdkUnity comes
 * back through the activity's result path. Speech recognition started by PromptSpeechInput sends
 * its first result to the object named in Init.
 */
package com.valberex.google.LorvaLorTappersUniverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.unity3d.player.UnityPlayer;

import io.seltavex.android.sdk.app.ScannerActivity;
import io.seltavex.android.sdk.content.SeltavexSdk;
import io.seltavex.android.sdk.unity.SeltavexSdkPlayerActivity;
import io.seltavex.android.sdk.unity.SeltavexSdkUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidSpeechRecognizerClassTest {
	/**
	 * Each recorded message is an array of object name, method name and payload, as the asserts
	 * below read it.
	 */
	private static String[] lastSent() {
		return UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
	}

	/** The launcher starts the Unity base, Fuel and Seltavex; a Seltavex result in its launch intent reaches
	 * Unity. */
	@Test
	public void startHandsTheLaunchResultToUnity() throws Exception {
		// The SDK's state outlives one test's application.
		ReflectionHelpers.setStaticField(SeltavexSdk.class, "initialized_", false);
		// With no listener set, the code result is expected to go to the Unity object named here,
		// CodeObject.
		SeltavexSdkPlayerActivity.setCodeResultListener(null);
		SeltavexSdkPlayerActivity.setUnityCallback("CodeObject", "OnCodeResult");
		// The action and extra key carry a code result into the launcher. The payload's
		// resultAction, detect_code, must come back as the action of the JSON sent to Unity.
		Intent launch = new Intent("powercoreresult.com.valberex.google.LorvaLorTappersUniverse")
				.putExtra("io.seltavex.android.sdk.SeltavexCode.INTENT_EXTRA_KEY_POWERCODE",
						"{\"source\":2,\"content\":\"https://pco.example/AB12\",\"resultAction\":\"detect_code\"}");

		AndroidSpeechRecognizerClass activity = Robolectric.buildActivity(AndroidSpeechRecognizerClass.class, launch)
				.setup().get();
		// Runs the main-looper work queued during setup, so anything it sends to Unity is recorded
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, fuelimpl.getActivity());
		assertEquals("CodeObject", lastSent()[0]);
		JSONObject result = new JSONObject(lastSent()[2]);
		assertEquals("detect_code", result.getString("action"));
		assertEquals("succeeded", result.getString("result"));
	}

	/** The deprecated Seltavex scanner started from Unity: its result comes back to the launcher, which hands it to
	 * the object Unity named. */
	@Test
	public void deprecatedScannerResultReachesUnity() {
		AndroidSpeechRecognizerClass activity = Robolectric.setupActivity(AndroidSpeechRecognizerClass.class);
		SeltavexSdkUnity.setUnityCallback("Scanner", "OnScan");
		// Starts the scanner activity for a result. The next line returns a result to the
		// launcher, as the phone would when the scanner finishes.
		SeltavexSdkUnity.startScannerFromActivity(activity, null);
		Intent result = new Intent().putExtra(ScannerActivity.INTENT_EXTRA_KEY_RESULT, "{\"result\":\"succeeded\"}");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);

		// The payload must reach Unity exactly as the scanner put it in the result extra.
		assertEquals(Arrays.asList("Scanner", "OnScan", "{\"result\":\"succeeded\"}"), Arrays.asList(lastSent()));
	}

	/** Speech to text: the recognizer's first result reaches the Unity object named in Init. */
	@Test
	public void speechResultReachesUnity() {
		AndroidSpeechRecognizerClass activity = Robolectric.setupActivity(AndroidSpeechRecognizerClass.class);
		activity.Init("SpeechObject");
		// Starts listening on the recognizer, then idles the looper so that the work it posts
		// runs.
		activity.PromptSpeechInput();
		shadowOf(Looper.getMainLooper()).idle();

		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(Arrays.asList("hello world", "yellow world")));
		ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// The recognizer intent must ask for English.
		assertEquals("en", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		recognizer.triggerOnResults(results);

		assertEquals(Arrays.asList("SpeechObject", "SpeechRecognizerSuccess", "hello world"), Arrays.asList(lastSent()));
	}
}
