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
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.Result;

import io.seltavex.android.sdk.app.AlertDialogActivity;
import io.seltavex.android.sdk.app.CodeActivationActivity;
import io.seltavex.android.sdk.app.CodeScannerActivity;
import io.seltavex.android.sdk.app.IntentHandlerActivity;
import io.seltavex.android.sdk.app.ScannerActivity;
import io.seltavex.android.sdk.content.SeltavexSdk;
import io.seltavex.android.sdk.content.SeltavexSdkInter;
import io.seltavex.android.sdk.net.ServerAPI;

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
        phone.server.addCode("ABCDE12345", "lorvalor-app");
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        phone.close();
    }

    private static JSONObject message(String[] sent, String object, String method) throws Exception {
        assertEquals(object, sent[0]);
        assertEquals(method, sent[1]);
        return new JSONObject(sent[2]);
    }

    /** The scanner is opened from Unity; returns the activation screen once it shows a result. */
    private CodeActivationActivity scan(String text) {
        SeltavexSdkPlayerActivity.startScannerFromPlayerActivity();
        CodeScannerActivity scanner = phone.open(CodeScannerActivity.class);
        assertTrue(scanner.decoded(new Result(text, null, null, null)));
        assertTrue(scanner.isFinishing());
        return verified();
    }

    private CodeActivationActivity verified() {
        CodeActivationActivity screen = phone.open(CodeActivationActivity.class);
        TextView result = view(screen, "activate_resulttext");
        phone.settle(() -> result.getText().length() > 0);
        return screen;
    }

    // Job 1
    @Test
    public void startReadsMetaDataAndStoredUser() {
        phone.app.getSharedPreferences("SeltavexSdkPref", Context.MODE_PRIVATE).edit()
                .putString("User", "{\"source\":1,\"userName\":\"amy\",\"accessToke\":\"t-1\"}").commit();
        phone.startGame();
        assertEquals("lorvalor-app", SeltavexSdkInter.getPcoAppId());
        assertEquals("amy", SeltavexSdkInter.getCurrentUser().getUserName());
        assertEquals("t-1", ServerAPI.getAccessToken());
        assertFalse(SeltavexSdkPlayerActivity.isCodeAdapterModeEnabled());
    }

    // Job 2
    @Test
    public void scannedCodeIsVerifiedAndReachesUnity() throws Exception {
        phone.startGame();
        SeltavexSdkPlayerActivity.setUnityCallback("Codes", "OnCode");
        CodeActivationActivity screen = scan("https://pco.example/ABCDE-12345");
        assertEquals("ABCDE-12345", ((TextView) view(screen, "activate_codetext")).getText().toString());
        assertEquals("Code verified", ((TextView) view(screen, "activate_resulttext")).getText().toString());
        tap(screen, "activate_activatebtn");
        phone.back();
        JSONObject result = message(phone.lastSent(), "Codes", "OnCode");
        assertEquals("succeeded", result.getString("result"));
        assertEquals("verify_code", result.getString("action"));
        JSONObject server = result.getJSONObject("content").getJSONArray("results_array").getJSONObject(0);
        assertEquals("ABCDE12345", server.getString("pco_code"));
        assertEquals("1", server.getString("pco_codesrc"));
    }

    @Test
    public void typedUnknownCodeFailsAndNothingReachesUnity() {
        phone.startGame();
        SeltavexSdkPlayerActivity.setUnityCallback("Codes", "OnCode");
        SeltavexSdkPlayerActivity.startScannerFromPlayerActivity();
        CodeScannerActivity scanner = phone.open(CodeScannerActivity.class);
        tap(scanner, "scanner_entercodebtn");
        ((EditText) view(scanner, "scanner_inputcodeedit")).setText("ZZZZZ-99999");
        tap(scanner, "scanner_inputdonebtn");
        CodeActivationActivity screen = verified();
        assertEquals("Invalid code", ((TextView) view(screen, "activate_resulttext")).getText().toString());
        assertTrue(view(screen, "activate_retrybtn").isShown());
        screen.onBackPressed();
        phone.back();
        assertTrue(com.unity3d.player.UnityPlayer.SENT.isEmpty());
    }

    @Test
    public void codeWithoutNetworkShowsTheAlert() {
        phone.startGame();
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SeltavexSdkPlayerActivity.startScannerFromPlayerActivity();
        CodeScannerActivity scanner = phone.open(CodeScannerActivity.class);
        scanner.decoded(new Result("https://pco.example/ABCDE-12345", null, null, null));
        AlertDialogActivity alert = phone.open(AlertDialogActivity.class);
        assertEquals("No network is available. Connect and try again.",
                ((TextView) view(alert, "alertdialog_text")).getText().toString());
    }
}
