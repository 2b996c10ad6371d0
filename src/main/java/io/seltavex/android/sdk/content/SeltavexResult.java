/*
 * Turns a SeltavexCode into a result that callers can read or serialise; the private constructor
 * leaves the static factory as the only way to build one. For a detect_code action the content
 * holds only "code", and success means the code was non-null. Any other action is handled as
 * verification: flags are copied from the code, the response string is parsed as JSON, and the
 * first event's results array goes into content "results_array". A numeric error code is then
 * taken from the first result's err_code. toJSONString flattens the state into a result, action
 * and content object.
 */
package io.seltavex.android.sdk.content;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.util.MEKLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeltavexResult {

    /**
     * signals the activation succeeded for the action of these result
     */
    public static final int RESPONSE_ERROR_NOERROR = 0;
    /**
     * signals some unknown errors happened during the activation for the action of these result
     */
    public static final int RESPONSE_ERROR_UNKNOWN = 1;
    /**
     * field not found, same value as {@link #RESPONSE_ERROR_INVALIDCODEFORMAT}
     */
    public static final int RESPONSE_ERROR_FIELDNOTFOUND = 200;
    public static final int RESPONSE_ERROR_CODENOTFOUND = 201;
    public static final int RESPONSE_ERROR_INVALIDACTIVATEMETHOD = 202;
    /**
     * not for this app
     */
    public static final int RESPONSE_ERROR_NOTFORTHISAPP = 204;

    public static final int RESPONSE_ERROR_INVALIDCODEFORMAT = 200;
    /**
     * Of these codes, isResponseErrorAboutUserOrToken counts 401, 402, 404, 405 and 406 as user or
     * token problems; 400 and 403 are not counted.
     */
    public static final int RESPONSE_ERROR_HEADERNOTFOUND = 400;
    public static final int RESPONSE_ERROR_INVALIDTOKEN = 401;
    public static final int RESPONSE_ERROR_INVALIDTOKENFORMAT = 402;
    public static final int RESPONSE_ERROR_INVALIDAPIVERSIN = 403;
    public static final int RESPONSE_ERROR_TOKENEXPIRED = 404;
    public static final int RESPONSE_ERROR_INVALIDUSER = 405;
    public static final int RESPONSE_ERROR_INVALIDTOKENFORUSER = 406;

    public static final String RESULT_ACTION_DETECTCODE = "detect_code";
    public static final String RESULT_ACTION_UNKOWN = "unknown";
    public static final String RESULT_ACTION_VERIFYCODE = "verify_code";
    public static final String RESULT_INTENT_PREFIX = "powercoreresult.";

    /**
     * theCode must be non-null, because its resultAction is read before anything else.
     */
    public static SeltavexResult createResultFromCode(SeltavexCode theCode) {
        SeltavexResult result = new SeltavexResult();
        // Comparing against the constant lets a null resultAction fall through to the verification
        // branch.
        if (SeltavexResult.RESULT_ACTION_DETECTCODE.equals(theCode.resultAction)) {
            result.action_ = theCode.resultAction;
            result.isSucceeded_ = false;
            try {
                String contentCode = theCode.getContentCode();
                if (contentCode != null) {
                    result.content_.put("code", contentCode);
                    result.isSucceeded_ = true;
                } else {
                    // A null code still writes "code", as an empty string, so the content always
                    // has that key in this branch.
                    result.content_.put("code", "");
                    result.isSucceeded_ = false;
                }
            } catch (Exception e) {}
        } else {
            result.initWithVerificationCode(theCode);
        }
        return result;
    }

    private String action_, responseString_;
    private boolean isCancelled_, isSucceeded_;
    private int responseErrorCode_;
    private JSONArray responseResultsArray_;
    /**
     * content_ starts as an empty object, so getContent returns a non-null object even before
     * anything is added.
     */
    private JSONObject content_ = new JSONObject(), responseJSONObject_;


    private SeltavexResult() {}


    private void initWithVerificationCode(SeltavexCode theCode) {
        action_ = RESULT_ACTION_VERIFYCODE;
        isSucceeded_ = theCode.isVerificationSucceeded();
        isCancelled_ = theCode.isVerificationCancelled();
        responseString_ = theCode.getVerificationResult();
        responseJSONObject_ = JSONHelper.newJSONObjectNoException(responseString_);
        // Starting at UNKNOWN means any parsing failure below leaves the code at 1.
        responseErrorCode_ = RESPONSE_ERROR_UNKNOWN;
        try {
            if (responseJSONObject_ != null) {
                // Expects {"events":[{"results":[...]}]}. A missing key or empty events array
                // throws, which the outer catch logs, leaving the code at UNKNOWN and no
                // "results_array".
                responseResultsArray_ = responseJSONObject_.getJSONArray("events").getJSONObject(0).getJSONArray("results");
                content_.put("results_array", responseResultsArray_ != null ? responseResultsArray_ : new JSONArray());
                if (isSucceeded_) {
                    responseErrorCode_ = RESPONSE_ERROR_NOERROR;
                } else {
                    // Only the first result's err_code is read; optString gives "" when it is
                    // missing, and that then fails to parse and keeps UNKNOWN. An empty results
                    // array throws here, after "results_array" has already been stored.
                    String errCodeStr = responseResultsArray_.getJSONObject(0).optString("err_code");
                    // Example: "PCE401" becomes "401", which parses to 401,
                    // RESPONSE_ERROR_INVALIDTOKEN. A value such as "401" without the prefix parses
                    // directly.
                    if (errCodeStr != null && errCodeStr.startsWith("PCE")) {
                        errCodeStr = errCodeStr.substring(3);
                    }
                    try {
                        responseErrorCode_ = Integer.parseInt(errCodeStr);
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {
            MEKLog.e("SeltavexResult", "initWithVerificationCode error", e);
        }
    }


    public String getAction() {
        return action_;
    }

    /**
     * Returns the live object, so changes made by the caller show up in later getContentString and
     * toJSONString output.
     */
    public JSONObject getContent() {
        return content_;
    }

    public String getContentString() {
        return content_ != null ? content_.toString() : null;
    }

    public int getResponseErrorCode() {
        return responseErrorCode_;
    }

    public JSONArray getResponseResultsArray() {
        return responseResultsArray_;
    }

    protected String getResponseString() {
        return responseString_;
    }

    public boolean isCancelled() {
        return isCancelled_;
    }

    protected boolean isResponseErrorAboutUserOrToken() {
        boolean result = false;
        switch (responseErrorCode_) {
            case RESPONSE_ERROR_INVALIDTOKEN:
            case RESPONSE_ERROR_INVALIDTOKENFORMAT:
            case RESPONSE_ERROR_INVALIDTOKENFORUSER:
            case RESPONSE_ERROR_INVALIDUSER:
            case RESPONSE_ERROR_TOKENEXPIRED:
                result = true;
                break;
        }
        return result;
    }

    public boolean isSucceeded() {
        return isSucceeded_;
    }


    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            // Cancelled takes priority over success: with both flags true the output is
            // "cancelled".
            json.put("result", isCancelled_ ? "cancelled" : (isSucceeded_ ? "succeeded" : "failed"));
            json.put("action", action_);
            if (content_ != null) {
                json.put("content", content_);
            }
        } catch (Exception e) {
            MEKLog.e("SeltavexResult", "toJSONString error", e);
        }
        return json.toString();
    }

}
