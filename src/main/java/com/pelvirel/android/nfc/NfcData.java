/*
 * Turns NFC Intents into a small record holding the tag, its hex id, the discovery action, the
 * dispatch source and an optional URI, and wraps the NFC adapter calls that a scanning activity
 * needs. parseIntent first resolves the action through nfcIntentAction, then walks every record of
 * every NDEF message, using smartPosterUriPayload and parsePayloadUri to turn URI-bearing records
 * into a Uri; a later record that yields a URI replaces an earlier one. The foreground dispatch
 * helpers work as a pair, enabling in onResume and disabling in onPause, and each first checks
 * that the adapter exists and is enabled. The pending Intent they register carries
 * INTENT_SOURCE_FOREGROUNDDISPATCH, which parseIntent copies into dispatchType.
 */
package com.pelvirel.android.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Instances are built only inside parseIntent as plain result holders; every other member is a
 * static helper.
 */
public class NfcData {
    /**
     * Extra key naming how the Intent arrived; parseIntent copies its value into dispatchType,
     * which stays null for Intents that lack the extra.
     */
    public static final String INTENT_SOURCE_KEY = "com.pelvirel.android.nfcscanner.IntentSource";
    public static final String INTENT_SOURCE_FOREGROUNDDISPATCH = "foreground_dispatch";
    public static final String INTENT_SOURCE_TAGDISPATCH = "tag_dispatch";
    /**
     * When this extra holds a string, nfcIntentAction uses it in place of the Intent's own action;
     * isIntentPassNfc checks only that the key exists, not its value.
     */
    public static final String INTENT_EXTRA_KEY_PASSNFCACTION = "com.pelvirel.android.sdk.NfcData.INTENT_EXTRA_KEY_PASSNFCACTION";
    
    public String discoverType;  // "android.nfc.action.NDEF_DISCOVERED / android.nfc.action.TECH_DISCOVERED / android.nfc.action.TAG_DISCOVERED" or passed one.
    public String dispatchType;  // "foreground_dispatch(from startActivity) / tag_dispatch(by Android dispatch system via Manifest)"
    /**
     * Filled from tag.getId() through byteArrayToHexString, so it is lower-case hex with two
     * digits per byte.
     */
    public String id;  // NFC tag id.
    public Uri    uri; // URL from TNF_ABSOLUTE_URI or NDEF_URI payload. NULL, if no such record is found.
    public Tag    tag; // NFC tag.


    // Convert byte array to HEX string.
    static public String byteArrayToHexString(byte[] bytes) {
        // Each byte becomes exactly two lower-case hex digits, so an empty array yields an empty
        // string and {0x0A, (byte)0xF3} yields "0af3".
        StringBuffer sb = new StringBuffer();
        for (byte bt : bytes) {
            // Masking with 0xff turns a negative byte such as (byte)0xF3, which is -13, into 243,
            // so toHexString gives "f3" rather than the sign-extended "fffffff3".
            int i = bt & 0xff;
            // Values 0 to 15 print as a single digit, so they get a leading zero; 10 becomes "0a".
            if (i < 0x10) sb.append("0");
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    // Return pending intent to start from foreground dispatch.
    static private PendingIntent getForegroundPendingIntent(final Activity activity) {
        // Targets the activity's own class with SINGLE_TOP, so a tag scanned while it is on top
        // reaches the running instance through onNewIntent instead of starting a new instance.
        final Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This extra is what later lets parseIntent report the dispatch source as
        // foreground_dispatch.
        intent.putExtra(INTENT_SOURCE_KEY, INTENT_SOURCE_FOREGROUNDDISPATCH);
        return PendingIntent.getActivity(activity, 0, intent, 0);
    }
    
    static private IntentFilter[] getIntentFilters() {
        IntentFilter ndef      = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter techFilter= new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        // we only support three intent filters to detect NFC tags.
        return new IntentFilter[] {
                ndef,      // Find NDEF tags.
                techFilter,// Find NFC Techonoly tags.
                tagFilter  // Find tags that are not either NDEF or TECH.
        };
    }

    /**
     * Returns null on a device without NFC hardware; isNfcSupported and isNfcEnabled both depend
     * on that null.
     */
    static public NfcAdapter getNfcAdapter(final Activity activity) {
        return NfcAdapter.getDefaultAdapter(activity);
    }

    // Return whether this intent has the key: "com.pelvirel.android.sdk.NfcData.INTENT_EXTRA_KEY_PASSNFCACTION" 
    static public Boolean isIntentPassNfc(final Intent intent) {
    	return intent != null && intent.hasExtra(INTENT_EXTRA_KEY_PASSNFCACTION);
    }
    
    static public boolean isNfcEnabled(final Activity activity) {
        final NfcAdapter adapter = getNfcAdapter(activity);
        // The null check comes first, so a device without NFC reports false instead of throwing.
        return adapter != null && adapter.isEnabled();
    }
    
    static public boolean isNfcSupported(final Activity activity) {
        return getNfcAdapter(activity) != null;
    }

    /**
     * Returns the effective action only when it is one of the three NFC discovery actions, and
     * null otherwise or for a null Intent. For example, an Intent with action VIEW and a pass
     * extra of ACTION_TECH_DISCOVERED yields ACTION_TECH_DISCOVERED, while a pass extra of VIEW on
     * an NDEF Intent yields null, because the override happens before the check.
     */
    static public String nfcIntentAction(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            
            // Convert to passed action if it has the key.
        	String passAction = intent.getStringExtra(INTENT_EXTRA_KEY_PASSNFCACTION);
        	if (passAction != null) {
        		action = passAction;
        	}

        	// Return action, if action is NFC action.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
                return action;
        }
        return null;
    }

    static public boolean onPauseDisableForegroundDispatch(final Activity activity) {
        // disableForegroundDispatch is called only while NFC is enabled, and the return value
        // tells whether it was.
        if (isNfcEnabled(activity)) {
            getNfcAdapter(activity).disableForegroundDispatch(activity);
            return true;
        }
        return false;
    }
    
    static public boolean onResumeEnableForegroundDispatch(final Activity activity) {
        if (isNfcEnabled(activity)) {
            // Null filters and null tech lists act as a wildcard, so every discovered tag is
            // delivered to this activity through the pending Intent from
            // getForegroundPendingIntent.
            getNfcAdapter(activity).enableForegroundDispatch(activity, getForegroundPendingIntent(activity), null, null);
            return true;
        }
        return false;
    }
    
    static public boolean openNfcSettings(final Activity activity) {
        // Open NFC setting UI if NFC is supported.
        // Usually it can be used with isNfcSupported() && !isNfcEnabled().
        if (isNfcSupported(activity)) {
            // Returns true once the settings screen has been launched, and false on devices
            // without an adapter.
            activity.startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
            return true;
        }
        return false;
    }

    /**
     * Returns null unless the Intent resolves to an NFC action and carries a Tag extra. The NDEF
     * records are scanned before the tag check, so an Intent without a tag is parsed and then
     * dropped. When there are no NDEF messages, or none of them holds a URI, the result has a null
     * uri.
     */
    static public NfcData parseIntent(final Intent intent) {
        final String discoverType    = nfcIntentAction(intent);
        if (discoverType != null) {
            final String dispatchType    = intent.getStringExtra(INTENT_SOURCE_KEY);
            final Tag    tag             = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            final Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] messages = null;
            // Extract NDEF messages from this intent.
            if (rawMessages != null) {
                // Copies the array element by element because the extra comes back typed as
                // Parcelable[], which cannot be cast to NdefMessage[] as a whole.
                messages = new NdefMessage[rawMessages.length];
                for (int i = 0; i < rawMessages.length; i++) {
                    messages[i] = (NdefMessage) rawMessages[i];
                }
            }

            Uri uri = null;
            // Try to parse NDEF records for getting Uri.
            if (messages != null) {
                for (final NdefMessage ndefMessage: messages) {
                    for (final NdefRecord ndefRecord: ndefMessage.getRecords()) {
                        // The 'Type' field value 
                        //  for RTD_URI is         ascii("U").
                        //  for RTD_SMART_POSTER is        "Sp".
                        final short tnf = ndefRecord.getTnf();
                        final byte[] typeBytes = ndefRecord.getType();

                    	// An absolute-URI record keeps the URI in its type field rather than its
                    	// payload, so the type bytes are what gets parsed.
                    	if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
                            uri = Uri.parse(new String(typeBytes));
                    	} else if (tnf == NdefRecord.TNF_WELL_KNOWN
                    	        && (Arrays.equals(typeBytes, NdefRecord.RTD_URI) || 
                    	        	Arrays.equals(typeBytes, NdefRecord.RTD_SMART_POSTER))) {
                    		// Parsing NDEF record by Well Known Types: NDEF_URI.
                    		byte[] payload = ndefRecord.getPayload();
                    		// A smart poster's payload is itself a complete NDEF message, so the
                    		// nested URI record's payload is extracted first. If there is none,
                    		// the payload becomes null and any Uri found earlier is kept.
                    		if (Arrays.equals(typeBytes, NdefRecord.RTD_SMART_POSTER)) {
                    			payload = smartPosterUriPayload(payload);
                    		}
                    		if (payload != null) uri = Uri.parse(parsePayloadUri(payload));
                    	}
                    }
                }
            }

            // Set parsed NFC data.
            if (tag != null) {
                NfcData nfcData = new NfcData();
                nfcData.discoverType = discoverType;
                nfcData.dispatchType = dispatchType;
                nfcData.tag = tag;
                nfcData.uri = uri;
                nfcData.id  = byteArrayToHexString(tag.getId());
                return nfcData;
            }
        }
        return null;
    }

    // Return the payload of the URI record nested in a smart poster, or null if there is none.
    static public byte[] smartPosterUriPayload(byte[] payload) {
        try {
            // Parses the payload as a full NDEF message and returns the payload of the first
            // well-known URI record; any later URI records are ignored.
            for (final NdefRecord record : new NdefMessage(payload).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                    return record.getPayload();
                }
            }
        } catch (FormatException e) {
            // Malformed nested message: no URI.
        }
        return null;
    }

    // Expand the URI identifier code in the first byte into its prefix.
    static public String parsePayloadUri(byte[] payload) {
        String prefix = "";
        // An empty payload has no code byte, so an empty string is returned before payload[0] is
        // read.
        if (payload.length == 0) return prefix;
        switch (payload[0]) {
            case 0x00:
                prefix = "";
                break;
            case 0x01:
                prefix = "http://www.";
                break;
            case 0x02:
                prefix = "https://www.";
                break;
            case 0x03:
                prefix = "http://";
                break;
            case 0x04:
                prefix = "https://";
                break;
            case 0x05:
                prefix = "tel:";
                break;
            case 0x06:
                prefix = "mailto:";
                break;
            case 0x07:
                prefix = "ftp://anonymous:anonymous@";
                break;
            case 0x08:
                prefix = "ftp://ftp.";
                break;
            case 0x09:
                prefix = "ftps://";
                break;
            case 0x0A:
                prefix = "sftp://";
                break;
            case 0x0B:
                prefix = "smb://";
                break;
            case 0x0C:
                prefix = "nfs://";
                break;
            case 0x0D:
                prefix = "ftp://";
                break;
            case 0x0E:
                prefix = "dav://";
                break;
            case 0x0F:
                prefix = "news:";
                break;
            case 0x10:
                prefix = "telnet://";
                break;
            case 0x11:
                prefix = "imap:";
                break;
            case 0x12:
                prefix = "rtsp://";
                break;
            case 0x13:
                prefix = "urn:";
                break;
            case 0x14:
                prefix = "pop:";
                break;
            case 0x15:
                prefix = "sip:";
                break;
            case 0x16:
                prefix = "sips:";
                break;
            case 0x17:
                prefix = "tftp:";
                break;
            case 0x18:
                prefix = "btspp://";
                break;
            case 0x19:
                prefix = "btl2cap://";
                break;
            case 0x1A:
                prefix = "btgoep://";
                break;
            case 0x1B:
                prefix = "tcpobex://";
                break;
            case 0x1C:
                prefix = "irdaobex://";
                break;
            case 0x1D:
                prefix = "file://";
                break;
            case 0x1E:
                prefix = "urn:epc:id:";
                break;
            case 0x1F:
                prefix = "urn:epc:tag:";
                break;
            case 0x20:
                prefix = "urn:epc:pat:";
                break;
            case 0x21:
                prefix = "urn:epc:raw:";
                break;
            case 0x22:
                prefix = "urn:epc:";
                break;
            case 0x23:
                prefix = "urn:nfc:";
                break;
            // Unlisted codes keep only the bytes after the first, so code 0x30 followed by "abc"
            // yields "abc".
            default:
            	// No prefix if unknown type.
                prefix = "";
                break;
        }
        // Here we make the assumption that all characters after the first character is part of the URI.
        return prefix + new String(payload, 1, payload.length - 1, Charset.forName("UTF-8"));
    }
}
