/*
 * Represents a code that came from an NFC tag, a QR scan or direct content, with its source,
 * content, optional NFC tag id and activation result. Static parse methods build instances, check
 * them with isValid and record a failure reason in the static lastError_. Each parse resets
 * lastError_ first, and getLastError reads it. Codes round-trip through an Intent extra as JSON,
 * and parsing re-resolves the activation result by id through SeltavexSdk. getCodeErrorFromCode
 * maps a SeltavexResult error code onto the public CODEERROR constants.
 */
package io.seltavex.android.sdk.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.net.NetworkManager;
import com.pelvirel.android.nfc.NfcData;
import com.pelvirel.android.util.MEKLog;

import io.seltavex.android.sdk.app.CodeScannerActivity;

import java.util.Arrays;

import org.json.JSONObject;

public final class SeltavexCode {

    /**
     * CODEERROR values are what getCodeErrorFromCode returns. The separate ERROR values below only
     * describe parse failures held in lastError_.
     */
    public static final int CODEERROR_NOERROR = 0;
    public static final int CODEERROR_UNKNOWN = 1;
    public static final int CODEERROR_INVALIDCODEFORMAT = 2;
    public static final int CODEERROR_NETWORKNOTAVAILABLE = 3;
    public static final int CODEERROR_INVALIDCODE = 4;
    public static final int CODEERROR_INVALIDRQUEST = 5;
    public static final int CODEERROR_INVALIDAUTHENTICATION = 6;
    public static final int CODEERROR_NOTFORTHISAPP = 7;

    private static final String LOG_TAG = SeltavexCode.class.getSimpleName();

    // INTENT EXTRA
    private static final String INTENT_EXTRA_KEY_POWERCODE = "io.seltavex.android.sdk.SeltavexCode.INTENT_EXTRA_KEY_POWERCODE";

    /**
     * Stored in source_ and serialized under "source". Only SOURCE_NFC codes also require a tag
     * id.
     */
    protected static final int SOURCE_NFC = 1;
    protected static final int SOURCE_QRCODE = 2;
    protected static final int SOURCE_DIRECT = 3;

    protected static final int ERROR_NONE = 0;
    protected static final int ERROR_PARSEJSON = 1;
    protected static final int ERROR_NOCONTENT = 2;
    protected static final int ERROR_NONFCTAGID = 3;

    /**
     * Network loss is reported only when there is no response string; otherwise the response error
     * code decides. For example, 402 maps to CODEERROR_INVALIDAUTHENTICATION, 201 to
     * CODEERROR_INVALIDCODE, and an unlisted 500 to CODEERROR_UNKNOWN.
     */
    protected static int getCodeErrorFromCode(Context context, SeltavexCode code) {
        int result;
        SeltavexResult pcoresult = SeltavexResult.createResultFromCode(code);
        if (pcoresult.getResponseString() == null && !NetworkManager.isNetworkAvailable(context)) {
            result = CODEERROR_NETWORKNOTAVAILABLE;
        } else {
            switch (pcoresult.getResponseErrorCode()) {
                case 0:
                    result = CODEERROR_NOERROR;
                    break;
                case 404:
                case 401:
                case 402:
                case 405:
                case 406:
                    result = CODEERROR_INVALIDAUTHENTICATION;
                    break;
                case 204:
                    result = CODEERROR_NOTFORTHISAPP;
                    break;
                case 200:
                case 201:
                case 202:
                    result = CODEERROR_INVALIDCODE;
                    break;
                case 400:
                case 403:
                    result = CODEERROR_INVALIDRQUEST;
                    break;
                // unknown error cases
                default:
                    result = CODEERROR_UNKNOWN;
            }
        }
        return result;
    }

    protected static SeltavexCode getCodeFromIntent(Intent intent, boolean consume) {
        SeltavexCode code = null;
        lastError_ = ERROR_NONE;
        if (intent != null && intent.hasExtra(INTENT_EXTRA_KEY_POWERCODE)) {
            final String json = intent.getStringExtra(INTENT_EXTRA_KEY_POWERCODE);
            code = parseJSONString(json);
            // Removing the extra only after a successful parse stops the same code from being read
            // twice, while a malformed extra stays in the intent.
            if (code != null && consume) {
                intent.removeExtra(INTENT_EXTRA_KEY_POWERCODE);
            }
        }
        return code;
    }

    private static int lastError_ = ERROR_NONE;

    /**
     * Returns the reason left by the most recent parse. With clear set, it also resets the reason
     * to ERROR_NONE so a later read does not see a stale value.
     */
    protected static int getLastError(boolean clear) {
        final int oldValue = lastError_;
        if (clear) {
            lastError_ = ERROR_NONE;
        }
        return oldValue;
    }

    /**
     * Content is checked before the tag id, so a code missing both reports ERROR_NOCONTENT. Codes
     * that are not from NFC need no tag id.
     */
    private static boolean isValid(SeltavexCode code, String methodName) {
        boolean valid = false;
        if (code.content_ == null) {
            MEKLog.e(LOG_TAG, "invalid code from " + methodName + " : no content!");
            lastError_ = ERROR_NOCONTENT;
        } else if (code.source_ == SOURCE_NFC && code.nfcTagId_ == null) {
            MEKLog.e(LOG_TAG, "invalid code from " + methodName + " : no nfc tag id!");
            lastError_ = ERROR_NONFCTAGID;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * A null content fails isValid, which leaves ERROR_NOCONTENT in lastError_, and the method
     * returns null.
     */
    protected static SeltavexCode parseDirectContent(String content) {
        lastError_ = ERROR_NONE;
        SeltavexCode code = null;
        try {
            code = new SeltavexCode();
            code.source_ = SOURCE_DIRECT;
            code.content_ = content;

            if (!isValid(code, "parseDirectContent")) {
                code = null;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "parseDirectContent error", e);
            code = null;
        }
        return code;
    }

    protected static SeltavexCode parseJSONString(String json) {
        lastError_ = ERROR_NONE;
        SeltavexCode code = null;
        try {
            final JSONObject jobj = new JSONObject(json);
            code = new SeltavexCode();
            // "source" and "content" are required: getInt and getString throw when either is
            // missing, which ends in ERROR_PARSEJSON. The remaining keys are optional.
            code.source_ = jobj.getInt("source");
            code.content_ = jobj.getString("content");
            code.nfcTagId_ = jobj.optString("nfcTagId", null);
            code.setActivationResultId(jobj.optString("activationResultId", null));
            // A missing resultAction falls back to "unknown", the same default as the field.
            code.resultAction = jobj.optString("resultAction", "unknown");

            if (!isValid(code, "parseJSONString")) {
                code = null;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "parseJSONString error", e);
            code = null;
            // This overrides any reason isValid may have set, so every exception reports
            // ERROR_PARSEJSON.
            lastError_ = ERROR_PARSEJSON;
        }
        return code;
    }

    /**
     * First tries a code already stored in the intent extra, consuming it. Only if that extra is
     * absent or invalid does it read the raw NDEF data.
     */
    protected static SeltavexCode parseNfcIntent(Intent intent) {
        lastError_ = ERROR_NONE;
        SeltavexCode code = null;
        try {
            code = getCodeFromIntent(intent, true);
            if (code != null && isValid(code,  "getCodeFromIntent")) {
                return code;
            }
        } catch (Exception ignore) {
        }
        code = null;
        try {
            // Only NDEF_DISCOVERED intents are read; any other action leaves code null.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                Uri content = null;
                Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (messages != null) {
                    // Every record of every message is scanned, and each matching URI overwrites
                    // content, so the last URI record found wins.
                    for (Parcelable msg : messages) {
                        if (msg != null) {
                            NdefMessage ndef = (NdefMessage) msg;
                            for (NdefRecord record : ndef.getRecords()) {
                                short tnf = record.getTnf();
                                byte[] type = record.getType();
                                // For an absolute-URI record, the URI text is carried in the
                                // record's type field rather than its payload.
                                if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
                                    content = Uri.parse(new String(type));
                                } else if (tnf == NdefRecord.TNF_WELL_KNOWN) {
                                    if (Arrays.equals(type, NdefRecord.RTD_URI)) {
                                        content = Uri.parse(NfcData.parsePayloadUri(record.getPayload()));
                                    } else if (Arrays.equals(type, NdefRecord.RTD_SMART_POSTER)) {
                                        // A smart poster payload is a nested NDEF message holding the URI record.
                                        byte[] uriPayload = NfcData.smartPosterUriPayload(record.getPayload());
                                        if (uriPayload != null) {
                                            content = Uri.parse(NfcData.parsePayloadUri(uriPayload));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A code is built only when both a tag and a URI were found. The tag id bytes are
                // stored as text converted by NfcData.byteArrayToHexString.
                if (tag != null && content != null) {
                    code = new SeltavexCode();
                    code.source_ = SeltavexCode.SOURCE_NFC;
                    code.content_ = content.toString();
                    code.nfcTagId_ = NfcData.byteArrayToHexString(tag.getId());
                    if (!isValid(code, "parseNfcIntent")) {
                        code = null;
                    }
                }
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "parseNfcIntent error", e);
            code = null;
        }

        return code;
    }

    /**
     * Returns null without setting lastError_ for a null or cancelled scan. It does the same when
     * the activity is a subclass, because the class must match CodeScannerActivity exactly.
     */
    protected static SeltavexCode parseQRCodeScanner(CodeScannerActivity result) {
        lastError_ = ERROR_NONE;
        SeltavexCode code = null;
        try {
            if (result == null || result.isCancelled()) {
                return null; // return null as the caller has cancelled current scanning intent.
            }
            if (!CodeScannerActivity.class.equals(result.getClass())) {
                return null; // return null as the caller is not CodeScannerActivity.
            }

            code = new SeltavexCode();
            code.source_ = SOURCE_QRCODE;
            code.content_ = result.getContent();

            if (!isValid(code, "parseQRCodeScanner")) {
                code = null;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "parseQRCodeScanner error", e);
            code = null;
        }
        return code;
    }

    private int source_;
    private String content_;
    private String nfcTagId_;
    private ActivationResult activationResult_;
    /**
     * Public and defaulting to "unknown". It is carried through the intent JSON but never affects
     * equality.
     */
    public String resultAction = "unknown";

    private SeltavexCode() {
    }

    /**
     * Compares source and content, and also the tag id for NFC codes; the activation result and
     * resultAction are ignored. Expects this code's content_, and for NFC its nfcTagId_, to be
     * non-null, which isValid ensures for parsed codes.
     */
    protected boolean equalsCode(SeltavexCode code) {
        boolean bRet = false;
        if (code != null) {
            bRet = (source_ == code.source_) && (content_.equals(code.content_));

            if (source_ == SOURCE_NFC) {
                bRet = bRet && (nfcTagId_.equals(code.nfcTagId_));
            }
        }
        return bRet;
    }

    protected String getActivationResultId() {
        return activationResult_ != null ? activationResult_.getId() : null;
    }

    public String getContent() {
        return content_;
    }

    /**
     * Takes the last path segment, ignoring one trailing slash, removes hyphens and keeps at most
     * 10 characters. For example, "a/b/AB-12-CD-34-EF-9/" loses its trailing slash, yields the
     * segment "AB-12-CD-34-EF-9", becomes "AB12CD34EF9" and is cut to "AB12CD34EF". Content
     * without any '/' is used whole.
     */
    public String getContentCode() {
        String code = null;
        if (content_ != null) {
        	String url = content_;
        	int idx_En = url.lastIndexOf('/');
        	if (idx_En == url.length() - 1) {	// Is url end with '/'?
        		url = url.substring(0, idx_En);
        		idx_En = url.lastIndexOf('/');
        	}
        	if (idx_En != -1) {
        		url = url.substring(idx_En + 1);
        	}
        	// URL parsed
        	// "-" は削除する
        	url = url.replace("-", "");
        	// keep at most 10 characters
        	if (url.length() > 10) url = url.substring(0, 10);
        	code = url;
        }
        return code;
    }

    protected String getNfcTagId() {
        return nfcTagId_;
    }

    protected int getSource() {
        return source_;
    }

    public String getVerificationResult() {
        return activationResult_ != null ? activationResult_.getResult() : null;
    }

    /**
     * Without an activation result, the code counts as cancelled and not succeeded.
     */
    public boolean isVerificationCancelled() {
        return activationResult_ != null ? activationResult_.isCancelled() : true;
    }

    public boolean isVerificationSucceeded() {
        return activationResult_ != null ? activationResult_.isSucceeded() : false;
    }

    protected void putCodeToIntent(Intent intent) {
        if (intent != null) {
            intent.putExtra(INTENT_EXTRA_KEY_POWERCODE, toJSONStringForIntent());
        }
    }

    /**
     * Only the id travels in the intent JSON. The result object is looked up again through
     * SeltavexSdk whenever a code is parsed.
     */
    protected void setActivationResultId(String resultId) {
        activationResult_ = SeltavexSdk.getActivationResultById(resultId);
    }

    /**
     * Uses the same keys that parseJSONString reads. Because org.json's put with a null value
     * removes the key, non-NFC codes carry no nfcTagId. Returns null if serialization fails.
     */
    protected String toJSONStringForIntent() {
        String result = null;
        try {
            final JSONObject jobj = new JSONObject();
            jobj.put("source", source_);
            jobj.put("content", content_);
            jobj.put("nfcTagId", nfcTagId_);
            if (getActivationResultId() != null) {
                jobj.put("activationResultId", getActivationResultId());
            }
            if (resultAction != null) {
                jobj.put("resultAction", resultAction);
            }
            result = jobj.toString();
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "toJSONString error", e);
        }
        return result;
    }

    /**
     * Builds the outward JSON around the short content code instead of the full content.
     * activation_result is added only when a verification result string exists, and then as the
     * serialized SeltavexResult text.
     */
    public String toJSONStringPR() {
        String result = null;
        try {
            final JSONObject jobj = new JSONObject();
            jobj.put("source", source_);
            jobj.put("code", getContentCode());
            final String resultCode = getVerificationResult();
            if (resultCode != null) {
            	SeltavexResult pcoResult = SeltavexResult.createResultFromCode(this);
            	if (pcoResult != null) {
            		jobj.put("activation_result", pcoResult.toJSONString());
            	}
            }
            result = jobj.toString();
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "toJSONString error", e);
        }
        return result;
    }

    /**
     * Holds an activation outcome keyed by id. The raw result string is parsed into JSON lazily
     * and cached on first use.
     */
    protected static class ActivationResult {
        private boolean isCancelled_;
        private String result_;
        private String id_;
        private JSONObject resultObject_;

        public ActivationResult(String id, boolean isCancelled, String result) {
            id_ = id;
            isCancelled_ = isCancelled;
            result_ = result;
        }

        public String getId() {
            return id_;
        }

        public String getResult() {
            return result_;
        }

        public JSONObject getResultObject() {
            // A null parse result is not cached, so parsing is attempted again on the next call.
            if (resultObject_ == null) {
                resultObject_ = JSONHelper.newJSONObjectNoException(result_);
            }
            return resultObject_;
        }

        public boolean isCancelled() {
            return isCancelled_;
        }

        /**
         * Success comes from the "success" flag of the first element in the "events" array, so
         * {"events":[{"success":true}]} gives true. A cancelled result, unparsable text, or a
         * missing or empty array all give false.
         */
        public boolean isSucceeded() {
            boolean result = false;
            if (!isCancelled_) {
                try {
                    final JSONObject json = getResultObject();
                    if (json != null) {
                        result = json.getJSONArray("events").getJSONObject(0).optBoolean("success", false);
                    }
                } catch (Exception ignore) {
                }
            }
            return result;
        }
    }
}
