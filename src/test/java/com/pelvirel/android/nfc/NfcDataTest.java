/*
 * Tests the static parsers of NfcData on intents built by hand. parsePayloadUri turns a URI record
 * payload into text. parseIntent reads the tag, its NDEF messages and either the intent's action
 * or a passed action extra into an NfcData, or returns null.
 */
package com.pelvirel.android.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcDataTest {
    /**
     * Every call builds a new tag with id bytes 0x0A 0xFF and an empty extras bundle, so no test
     * shares a tag with another.
     */
    private static Tag tag() {
        return Tag.createMockTag(new byte[] { 0x0A, (byte) 0xFF }, new int[] { 1 }, new Bundle[] { new Bundle() }, 0L);
    }

    @Test
    public void payloadPrefixes() {
        assertEquals("https://x.example/a", NfcData.parsePayloadUri(new byte[] { 0x04, 'x', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'a' }));
        assertEquals("tel:12", NfcData.parsePayloadUri(new byte[] { 0x05, '1', '2' }));
        assertEquals("ab", NfcData.parsePayloadUri(new byte[] { 0x7F, 'a', 'b' }));
        assertEquals("", NfcData.parsePayloadUri(new byte[0]));
    }

    @Test
    public void parsesSmartPosterUri() {
        // A smart poster record wraps a whole NDEF message, so the URI has to be found in the
        // record nested inside it.
        NdefRecord poster = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0],
                new NdefMessage(NdefRecord.createUri("https://pco.example/AB12")).toByteArray());
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(poster) });
        assertEquals("https://pco.example/AB12", NfcData.parseIntent(intent).uri.toString());
    }

    @Test
    public void parsesTagAndAbsoluteUri() {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(
                        new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "http://pco.example/X1".getBytes(), new byte[0], new byte[0])) });
        NfcData data = NfcData.parseIntent(intent);
        // The id is the tag's id bytes in lowercase hex, so 0x0A 0xFF gives 0aff. The
        // TNF_ABSOLUTE_URI record carries its URI in the type field, and no dispatch type is set
        // for this intent.
        assertEquals("0aff", data.id);
        assertEquals("http://pco.example/X1", data.uri.toString());
        assertNull(data.dispatchType);
    }

    @Test
    public void passedActionDecides() {
        // An ACTION_VIEW intent counts only when INTENT_EXTRA_KEY_PASSNFCACTION names the NFC
        // action, which then becomes discoverType. Without that extra, or without a tag,
        // parseIntent returns null.
        Intent passed = new Intent(Intent.ACTION_VIEW).putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcData.INTENT_EXTRA_KEY_PASSNFCACTION, NfcAdapter.ACTION_NDEF_DISCOVERED);
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, NfcData.parseIntent(passed).discoverType);
        assertNull(NfcData.parseIntent(new Intent(Intent.ACTION_VIEW).putExtra(NfcAdapter.EXTRA_TAG, tag())));
        assertNull(NfcData.parseIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)));
    }
}
