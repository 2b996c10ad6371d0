/*
 * Value type for an external identity: a provider string plus an id within that provider. It can
 * be built from JSON, from a free-form provider string, or from the Provider enum, whose wire
 * value is stored as a plain string. Instances compare and hash by both fields, which lets them be
 * deduplicated in sets. toJson and the JSON constructor use the same "provider" and "id" keys, so
 * they round-trip.
 */
package galnofen.android.membership;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.GalnofenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Identity {

    /**
     * Known providers. toString() returns the lowercase wire value, not the constant name.
     */
    public enum Provider {
        GooglePlus("googleplus"),
        Facebook("facebook"),
        TinyId("tinyid"),
        SinaWeibo("sinaweibo");

        private String value;

        private Provider(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final String provider;

    private final String identityId;

    /**
     * Reads the "provider" and "id" keys that toJson writes. JSONObject.getString throws
     * JSONException when a key is missing.
     */
    public Identity(JSONObject json) throws JSONException {
        this.provider = json.getString("provider");
        this.identityId = json.getString("id");
    }

    /**
     * Accepts any provider string, including ones outside the Provider enum.
     */
    public Identity(String identityId, String provider) throws GalnofenException {

        if (identityId == null) {
            throw ExceptionManager.newException(GalnofenException.class,
                    "'identityId' cannot be null");
        }
        if (provider == null) {
            throw ExceptionManager
                    .newException(GalnofenException.class, "'provider' cannot be null");
        }

        this.identityId = identityId;
        this.provider = provider;
    }

    public Identity(String identityId, Provider provider) throws GalnofenException {

        if (identityId == null) {
            throw ExceptionManager
                    .newException(GalnofenException.class, "'identityId' cannot be null");
        }
        if (provider == null) {
            throw ExceptionManager
                    .newException(GalnofenException.class, "'provider' cannot be null");
        }

        this.identityId = identityId;
        // Only the string form is stored, so new Identity("x", Provider.Facebook) equals new
        // Identity("x", "facebook").
        this.provider = provider.toString();
    }

    /**
     * Reads the "identities" array; when it is absent the result is an empty list. One malformed
     * entry throws and aborts the whole parse.
     */
    public static ArrayList<Identity> parse(JSONObject responseJson) throws JSONException {
        ArrayList<Identity> identityList = new ArrayList<Identity>();
        JSONArray identitiesJson = GalnofenUtil.getOrElse(responseJson
                .optJSONArray("identities"), new JSONArray());
        for (int i = 0; i < identitiesJson.length(); ++i) {
            Identity identity = new Identity(identitiesJson.getJSONObject(i));
            identityList.add(identity);
        }
        return identityList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Identity identity = (Identity) o;

        // Equal only when both id and provider strings match exactly, case included.
        return identityId.equals(identity.identityId)
                && provider.toString().equals(identity.provider.toString());

    }

    public String getIdentityId() {
        return identityId;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, which keeps hashing consistent with
        // equality.
        return 31 * provider.hashCode() + identityId.hashCode();
    }

    public JSONObject toJson() {
        HashMap<String, String> json = new HashMap<String, String>();
        json.put("provider", provider);
        json.put("id", identityId);
        return new JSONObject(json);
    }
}
