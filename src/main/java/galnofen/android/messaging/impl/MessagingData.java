package galnofen.android.messaging.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message or acknowledgment in its wire form, as the server sends it and the store keeps it.
 * Both have "id", "type", "source" and "target"; an acknowledgment also has "messageId" and
 * "status".
 */
public class MessagingData {

    private final JSONObject json;

    public MessagingData(JSONObject json) {
        this.json = json;
    }

    public String getMessageId() throws JSONException {
        return json.getString("messageId");
    }

    public MessageAddressData getSource() throws JSONException {
        return new MessageAddressData(json.getJSONObject("source"));
    }

    public MessageAddressData getTarget() throws JSONException {
        return new MessageAddressData(json.getJSONObject("target"));
    }

    public String getType() throws JSONException {
        return json.getString("type");
    }

    public JSONObject toJson() {
        return json;
    }

}
