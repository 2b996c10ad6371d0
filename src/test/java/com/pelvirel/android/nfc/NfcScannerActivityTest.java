/*
 * Drives NfcScannerActivity as a Unity game would. A plain activity, given NFC hardware, the NFC
 * feature and an enabled adapter, starts the scanner after setUnityCallback names the target
 * object and method. Each UnitySendMessage call is recorded in UnityPlayer.SENT as object, method
 * and JSON text. A delivered tag and the cancel button each send a result and leave the scanner
 * finishing.
 */
package com.pelvirel.android.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcScannerActivityTest {

    private ActivityController<NfcScannerActivity> openScanner() {
        // Hardware, feature and adapter state are all set before startActivityAndScan, so the
        // scanner finds an NFC adapter that is present and enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity game = Robolectric.setupActivity(Activity.class);
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(game)).setEnabled(true);
        NfcScannerActivity.setUnityCallback("NfcObject", "OnNfcResult");
        NfcScannerActivity.startActivityAndScan(game);
        // Under Robolectric, startActivityAndScan only records the intent. The scanner is then
        // built from that same intent and taken through create, start and resume.
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(NfcScannerActivity.class, started).setup();
    }

    private JSONObject lastUnityMessage() throws Exception {
        // The last entry is the newest message. Its three strings are object name, method name and
        // JSON text.
        String[] sent = UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
        assertEquals("NfcObject", sent[0]);
        assertEquals("OnNfcResult", sent[1]);
        return new JSONObject(sent[2]);
    }

    @Test
    public void tagWithUriReachesUnity() throws Exception {
        ActivityController<NfcScannerActivity> controller = openScanner();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(controller.get());
        // The tag as foreground dispatch delivers it: the registered intent filled with the tag.
        Intent tagIntent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
        tagIntent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tagIntent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[] { 0x04, (byte) 0xA1, 0x0F }, new int[] { 1 }, new Bundle[] { new Bundle() }, 0L));
        tagIntent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(NdefRecord.createUri("https://pco.example/AB12")) });
        // newIntent delivers the tag through onNewIntent to the resumed scanner, as foreground
        // dispatch would.
        controller.newIntent(tagIntent);

        JSONObject result = lastUnityMessage();
        assertEquals("succeeded", result.getString("result"));
        assertEquals("nfc", result.getString("type"));
        assertEquals("foreground_dispatch", result.getString("nfc_dispatch_type"));
        // The tag id bytes 04 A1 0F must come back as 04a10f, and the message must be the URI from
        // the record.
        assertEquals("04a10f", result.getString("nfc_tag_id"));
        assertEquals("https://pco.example/AB12", result.getString("message"));
        assertEquals(true, controller.get().isFinishing());
    }

    @Test
    public void cancelSendsFailed() throws Exception {
        ActivityController<NfcScannerActivity> controller = openScanner();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The button is found by position, as the third child of the content view's first child.
        // The text check catches a layout whose order has changed.
        Button cancel = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(2);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        JSONObject result = lastUnityMessage();
        assertEquals("failed", result.getString("result"));
        assertEquals("user cancelled.", result.getString("error_message"));
        assertEquals(true, controller.get().isFinishing());
    }
}
