/*
 * Holds a user's name, access token and source, fixed after construction, and converts them to and
 * from a JSON string. Both directions use the keys source, userName and accessToke, so
 * toJSONString output can be read back by fromJSONString.
 */
package io.seltavex.android.sdk.content;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.util.MEKLog;

import org.json.JSONObject;

public final class SeltavexUser {

    public static final boolean ENABLE_LOGIN = false;

    /**
     * Source values; SOURCE_UNKNOWN is the default for the two-argument constructor and for JSON
     * without a source.
     */
    public static final int SOURCE_UNKNOWN = 0;
    public static final int SOURCE_WEB = 1;
    public static final int SOURCE_CENTRALPROVIDER = 2;


    /**
     * Returns null when the string does not parse or has no "accessToke" key. A missing userName
     * becomes "" through optString, and a missing source becomes SOURCE_UNKNOWN.
     */
    public static SeltavexUser fromJSONString(String jsonString) {
        try {
            JSONObject json = JSONHelper.newJSONObjectNoException(jsonString);
            if (json != null) {
                int source = json.optInt("source", SeltavexUser.SOURCE_UNKNOWN);
                String userName = json.optString("userName");
                // The null fallback lets a missing token be detected, while a present but empty
                // token is still accepted.
                String accessToken = json.optString("accessToke", null);
                if (accessToken != null) {
                    return new SeltavexUser(userName, accessToken, source);
                }
            }
            MEKLog.e("SeltavexUser", "fromJSONString invalid string");
        } catch (Exception e) {
            MEKLog.e("SeltavexUser", "toJSONString", e);
        }
        return null;
    }


    private String accessToken_, userName_;
    private int source_;


    public SeltavexUser(String userName, String accessToken) {
        this(userName, accessToken, SeltavexUser.SOURCE_UNKNOWN);
    }

    public SeltavexUser(String userName, String accessToken, int source) {
        super();
        source_ = source;
        userName_ = userName;
        accessToken_ = accessToken;
    }


    public String getAccessToken() {
        return accessToken_;
    }

    public int getSource() {
        return source_;
    }

    public String getUserName() {
        return userName_;
    }

    /**
     * Returns null if building the JSON fails. A null name or token is left out, because
     * org.json's put with a null value removes the key.
     */
    public String toJSONString() {
        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("source", source_);
            json.put("userName", userName_);
            json.put("accessToke", accessToken_);
            result = json.toString();
        } catch (Exception e) {
            MEKLog.e("SeltavexUser", "toJSONString", e);
        }
        return result;
    }

}
