package galnofen.android.messaging.impl;

import org.json.JSONObject;

/**
 * The wire form of an address as the address factories write it, plus its "type" (the factory's
 * short key): {"type", "memberId" | "communityId", "installId"?}.
 */
public class MessageAddressData {

    private final JSONObject json;

    public MessageAddressData(JSONObject json) {
        this.json = json;
    }

    /**
     * @return The install the address names, or null.
     */
    public String getInstallId() {
        return json.optString("installId", null);
    }

    /**
     * @return The community id, written as "communityId" by the community address factory.
     */
    public String getMemberGroupId() {
        return json.optString("communityId", null);
    }

    public String getMemberId() {
        return json.optString("memberId", null);
    }

    public String getType() {
        return json.optString("type", null);
    }

}
