/*
 * Drives the Unity game activity and the screens the SDK opens against a server that knows one
 * code, ABCDE12345, for app lorvalor-app. Each test builds a fresh SeltavexPhone in setUp, which
 * resets the SDK's static state, and stops its server in tearDown. Codes come in by camera scan,
 * typed entry, NFC tag or a direct scanner extra. Most are verified on CodeActivationActivity, and
 * phone.back() then carries the result down to the game, which sends it to Unity. That message is
 * read through lastSent as {object, method, message}.
 */
package io.seltavex.android.sdk.unity;

import static io.seltavex.android.sdk.unity.SeltavexPhone.tap;
import static io.seltavex.android.sdk.unity.SeltavexPhone.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.Result;
import com.unity3d.player.UnityPlayer;

import io.seltavex.android.sdk.app.AlertDialogActivity;
import io.seltavex.android.sdk.app.CodeActivationActivity;
import io.seltavex.android.sdk.app.CodeScannerActivity;
import io.seltavex.android.sdk.app.IntentHandlerActivity;
import io.seltavex.android.sdk.app.ScannerActivity;
import io.seltavex.android.sdk.content.SeltavexSdk;
import io.seltavex.android.sdk.content.SeltavexSdkInter;
import io.seltavex.android.sdk.net.ServerAPI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeltavexSdkPlayerActivityTest {
    private SeltavexPhone phone;

    @Before
    public void setUp() throws Exception {
        phone = new SeltavexPhone();
        // The server stores the code without a dash; scans present it as "ABCDE-12345" and results
        // give it back dashless.
        phone.server.addCode("ABCDE12345", "lorvalor-app");
        // Camera permission is granted before any test, so the scanner screens run with it.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * Fails unless Unity got the message on that object and method, then parses the message body
     * as JSON.
     */
    private static JSONObject message(String[] sent, String object, String method) throws Exception {
        assertEquals(object, sent[0]);
        assertEquals(method, sent[1]);
        return new JSONObject(sent[2]);
    }

    /** The scanner is opened from Unity; returns the activation screen once it shows a result. */
    private CodeActivationActivity scan(String text) {
        SeltavexSdkPlayerActivity.startScannerFromPlayerActivity();
        CodeScannerActivity scanner = phone.open(CodeScannerActivity.class);
        // decoded returns true for a code it accepts, and the scanner then finishes itself,
        // leaving the activation screen started.
        assertTrue(scanner.decoded(new Result(text, null, null, null)));
        assertTrue(scanner.isFinishing());
        return verified();
    }

    private CodeActivationActivity verified() {
        CodeActivationActivity screen = phone.open(CodeActivationActivity.class);
        TextView result = view(screen, "activate_resulttext");
        // Verification runs against the server off the main thread, so this waits, for up to 10
        // seconds, until a result text shows.
        phone.settle(() -> result.getText().length() > 0);
        return screen;
    }

    @Test
    public void startReadsMetaDataAndStoredUser() {
        // The stored user is kept as JSON under "User"; the token key is spelled "accessToke", as
        // the SDK reads it.
        phone.app.getSharedPreferences("SeltavexSdkPref", Context.MODE_PRIVATE).edit()
                .putString("User", "{\"source\":1,\"userName\":\"amy\",\"accessToke\":\"t-1\"}").commit();
        phone.startGame();
        // The app id from the manifest meta-data is the same one the server ties the code to.
        assertEquals("lorvalor-app", SeltavexSdkInter.getPcoAppId());
        assertEquals("amy", SeltavexSdkInter.getCurrentUser().getUserName());
        assertEquals("t-1", ServerAPI.getAccessToken());
        // Without the meta-data flag set in codeAdapterModeLetsUnityDecideAndGivesTheServerResult,
        // adapter mode stays off.
        assertFalse(SeltavexSdkPlayerActivity.isCodeAdapterModeEnabled());
    }

    @Test
    public void scannedCodeIsVerifiedAndReachesUnity() throws Exception {
        phone.startGame();
        SeltavexSdkPlayerActivity.setUnityCallback("Codes", "OnCode");
        CodeActivationActivity screen = scan("https://pco.example/ABCDE-12345");
        assertEquals("ABCDE-12345", ((TextView) view(screen, "activate_codetext")).getText().toString());
        assertEquals("Code verified", ((TextView) view(screen, "activate_resulttext")).getText().toString());
        tap(screen, "activate_activatebtn");
        // Activating finishes the screen; back() destroys it and hands its result intent to the
        // game, which forwards it to Unity.
        phone.back();
        JSONObject result = message(phone.lastSent(), "Codes", "OnCode");
        assertEquals("succeeded", result.getString("result"));
        assertEquals("verify_code", result.getString("action"));
        JSONObject server = result.getJSONObject("content").getJSONArray("results_array").getJSONObject(0);
        assertEquals("ABCDE12345", server.getString("pco_code"));
        // A camera scan is reported as code source "1".
        assertEquals("1", server.getString("pco_codesrc"));
    }

    @Test
    public void typedUnknownCodeFailsAndNothingReachesUnity() {
        phone.startGame();
        SeltavexSdkPlayerActivity.setUnityCallback("Codes", "OnCode");
        SeltavexSdkPlayerActivity.startScannerFromPlayerActivity();
        CodeScannerActivity scanner = phone.open(CodeScannerActivity.class);
        // The enter-code button switches the scanner to typed input; done submits the field's
        // text.
        tap(scanner, "scanner_entercodebtn");
        ((EditText) view(scanner, "scanner_inputcodeedit")).setText("ZZZZZ-99999");
        tap(scanner, "scanner_inputdonebtn");
        CodeActivationActivity screen = verified();
        assertEquals("Invalid code", ((TextView) view(screen, "activate_resulttext")).getText().toString());
        assertTrue(view(screen, "activate_retrybtn").isShown());
        // Leaving without activating must send nothing to Unity, unlike the scanned flow above.
        screen.onBackPressed();
        phone.back();
        assertTrue(UnityPlayer.SENT.isEmpty());
    }

    @Test
    public void rejectedTokenLogsTheStoredUserOut() {
        phone.app.getSharedPreferences("SeltavexSdkPref", Context.MODE_PRIVATE).edit()
                .putString("User", "{\"source\":1,\"userName\":\"amy\",\"accessToke\":\"expired\"}").commit();
        phone.startGame();
        CodeActivationActivity screen = scan("https://pco.example/ABCDE-12345");
        assertEquals("Authentication failed", ((TextView) view(screen, "activate_resulttext")).getText().toString());
        assertNull(SeltavexSdkInter.getCurrentUser());
        assertNull(ServerAPI.getAccessToken());
    }

    @Test
    public void codeWithoutNetworkShowsTheAlert() {
        phone.startGame();
        // With no active network the scanner opens the alert screen instead of the activation
        // screen.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SeltavexSdkPlayerActivity.startScannerFromPlayerActivity();
        CodeScannerActivity scanner = phone.open(CodeScannerActivity.class);
        scanner.decoded(new Result("https://pco.example/ABCDE-12345", null, null, null));
        AlertDialogActivity alert = phone.open(AlertDialogActivity.class);
        assertEquals("No network is available. Connect and try again.",
                ((TextView) view(alert, "alertdialog_text")).getText().toString());
    }

    /** A tag with that URI as the foreground dispatch of the game's screen hands it over. */
    private void touchTag(String uri) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(phone.app);
        // The game's screen gave the adapter a pending intent for foreground dispatch; its wrapped
        // intent is copied so the tag reaches the same target.
        Intent tag = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
        tag.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // The mock tag's id bytes are what the server later reports as nfc_tagid.
        tag.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x0F},
                new int[] {1}, new Bundle[] {new Bundle()}, 0L));
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createUri(uri))});
        // The tag intent arrives as a new IntentHandlerActivity over the game, as the system would
        // deliver it.
        phone.show(IntentHandlerActivity.class, tag);
    }

    @Test
    public void nfcTagIsVerifiedAsNfcCode() throws Exception {
        // The manifest also routes such NDEF intents to IntentHandlerActivity when no foreground
        // dispatch is active.
        Intent byManifest = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("https://pco.example/ABCDE-12345"));
        assertEquals(IntentHandlerActivity.class.getName(), phone.app.getPackageManager()
                .resolveActivity(byManifest, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // NFC must be on before startGame, since touchTag reads the dispatch intent the game's
        // screen handed to the adapter.
        phone.nfcOn();
        phone.startGame();
        SeltavexSdkPlayerActivity.setUnityCallback("Codes", "OnCode");
        touchTag("https://pco.example/ABCDE-12345");
        // The handler finishes; back() resumes the game, and the activation screen it started is
        // opened next.
        phone.back();
        CodeActivationActivity screen = verified();
        tap(screen, "activate_activatebtn");
        phone.back();
        JSONObject server = message(phone.lastSent(), "Codes", "OnCode")
                .getJSONObject("content").getJSONArray("results_array").getJSONObject(0);
        // NFC codes report source "2", along with the id of the touched tag.
        assertEquals("2", server.getString("pco_codesrc"));
        assertEquals("04a10f", server.getString("nfc_tagid"));
    }

    @Test
    public void nfcForegroundGivesTheCodeWithoutVerifying() throws Exception {
        phone.nfcOn();
        phone.startGame();
        // In foreground mode the tag's code goes to Unity as detect_code with no server check, so
        // a code the server lacks still succeeds.
        SeltavexSdkPlayerActivity.setNFCForeground(true);
        touchTag("https://pco.example/QWERT-00001");
        phone.back();
        // The callback is set only after the tag was handled, yet the message still reaches
        // Codes/OnCode, as the next lines check.
        SeltavexSdkPlayerActivity.setUnityCallback("Codes", "OnCode");
        JSONObject result = message(phone.lastSent(), "Codes", "OnCode");
        assertEquals("succeeded", result.getString("result"));
        assertEquals("detect_code", result.getString("action"));
        assertEquals("QWERT00001", result.getJSONObject("content").getString("code"));
    }

    @Test
    public void codeAdapterModeLetsUnityDecideAndGivesTheServerResult() throws Exception {
        // This meta-data flag turns code adapter mode on before the game starts and reads its
        // settings.
        shadowOf(phone.app.getPackageManager()).getInternalMutablePackageInfo(phone.app.getPackageName())
                .applicationInfo.metaData.putBoolean(SeltavexSdk.META_DATA_NAME_SETTINGS_CODEADAPTERMODE, true);
        phone.startGame();
        List<String> calls = new ArrayList<>();
        // Each callback logs one line; onCodeDetected returning true lets activation go on to the
        // starting and ended calls.
        PCOCodeListenerUnity unity = new PCOCodeListenerUnity() {
            public void onCodeResultReturned(String json) {
                calls.add("result " + json);
            }

            public boolean onCodeDetected(String codeJson, int codeError) {
                calls.add("detected " + codeJson + " " + codeError);
                return true;
            }

            public void onCodeActivationStarting(String codeJson, int codeError) {
                calls.add("starting " + codeJson + " " + codeError);
            }

            public void onCodeActivationEnded(String codeJson, int codeError) {
                calls.add("ended " + codeJson + " " + codeError);
            }
        };
        SdkManagerUnity.getInstance().setCodeListener(unity);
        SeltavexSdkPlayerActivity.startScannerFromPlayerActivity();
        phone.open(CodeScannerActivity.class).decoded(new Result("https://pco.example/ABCDE-12345", null, null, null));
        // Detection, activation start and activation end make the three calls, all from background
        // work.
        phone.settle(() -> calls.size() == 3);
        assertEquals("detected {\"source\":2,\"code\":\"ABCDE12345\"} 0", calls.get(0));
        assertEquals("starting {\"source\":2,\"code\":\"ABCDE12345\"} 0", calls.get(1));
        assertTrue(calls.get(2), calls.get(2).endsWith(" 0"));
        // The ended line is "ended " + JSON + " 0", so cutting 6 characters in front and 2 at the
        // end leaves the JSON.
        JSONObject ended = new JSONObject(calls.get(2).substring(6, calls.get(2).length() - 2));
        // activation_result is a JSON string nested inside the ended JSON.
        JSONObject result = new JSONObject(ended.getString("activation_result"));
        assertEquals("succeeded", result.getString("result"));
        // In adapter mode the SDK opens no activation screen; Unity gets the results instead.
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void settingsCallsFromUnity() {
        phone.nfcOn();
        SeltavexSdkPlayerActivity game = phone.startGame();
        assertTrue(SeltavexSdkPlayerActivity.isNFCAvailable());
        assertTrue(SeltavexSdkPlayerActivity.isNFCEnabled());
        // showNFCSettings returns false here, yet it still starts the system NFC settings screen.
        assertFalse(SeltavexSdkPlayerActivity.showNFCSettings());
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(phone.app).getNextStartedActivity().getAction());
        SeltavexSdkPlayerActivity.setFullscreen(true);
        assertTrue(SeltavexSdk.getFullscreenMode());
        // The locale applies to the game's resources and is saved as ResourceLocale for later
        // starts.
        SdkManagerUnity.getInstance().setResourceLocale(game, "ja");
        assertEquals("ja", game.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ja", phone.app.getSharedPreferences("SeltavexSdkPref", Context.MODE_PRIVATE)
                .getString("ResourceLocale", null));
    }

    @Test
    public void deprecatedScannerReturnsItsResultToTheCaller() throws Exception {
        SeltavexSdkPlayerActivity game = phone.startGame();
        // The older SeltavexSdkUnity entry points keep their own Unity callback and scanner
        // screen.
        SeltavexSdkUnity.setUnityCallback("Scanner", "OnScan");
        // The direct-content extra gives the scanner its code without the camera.
        Intent extras = new Intent().putExtra(ScannerActivity.INTENT_EXTRA_KEY_DIRECTCONTENT, "https://pco.example/ABCDE-12345");
        SeltavexSdkUnity.startScannerFromActivity(game, extras);
        // Unity is told willShowScanner before the scanner screen opens.
        assertArrayEquals(new String[] {"Scanner", "OnScan", "{\"event\":\"willShowScanner\"}"}, phone.lastSent());
        ScannerActivity scanner = phone.open(ScannerActivity.class);
        // The scanner verifies the direct content itself and finishes with a result intent for its
        // caller.
        phone.settle(scanner::isFinishing);
        JSONObject result = new JSONObject(shadowOf(scanner).getResultIntent()
                .getStringExtra(ScannerActivity.INTENT_EXTRA_KEY_RESULT));
        assertEquals("succeeded", result.getString("result"));
        assertEquals("ABCDE12345", result.getString("raw_code"));
        // Direct content is reported as code source "3".
        assertEquals("3", result.getJSONArray("result_array").getJSONObject(0).getString("pco_codesrc"));
        // The screen is gone before its animation was due: the animation does not start.
        phone.back();
        // Idling past the animation's delay after the screen is gone makes any late task run now;
        // the test fails if it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void scannerTaskRunsAgainstTheServer() throws Exception {
        phone.startGame();
        String[] answer = new String[1];
        // The lambda can only write into an effectively final holder, so the one-element array
        // carries the result out.
        ScannerActivity.TaskCallback callback = (name, params, result) -> answer[0] = result;
        ScannerActivity.executeTask("ACTIVATE_CORE", "{\"PCO_CODE\":\"NOSUCHCODE\",\"PCO_CODE_SOURCE\":\"3\"}", callback, 10);
        phone.settle(() -> answer[0] != null);
        JSONObject result = new JSONObject(answer[0]);
        // The server does not know NOSUCHCODE, so the task fails with error code PCE201.
        assertEquals("failed", result.getString("result"));
        assertEquals("PCE201", result.getJSONArray("result_array").getJSONObject(0).getString("err_code"));
    }

    @Test
    public void newActivationScreenStaysWhenTheOldOneIsDestroyed() {
        phone.startGame();
        CodeActivationActivity first = scan("https://pco.example/ABCDE-12345");
        // Showing a second activation screen over the first must destroy the first, which
        // finished, and leave the second running.
        CodeActivationActivity second = phone.show(CodeActivationActivity.class, first.getIntent());
        assertTrue(first.isDestroyed());
        assertFalse(second.isFinishing());
    }
}
