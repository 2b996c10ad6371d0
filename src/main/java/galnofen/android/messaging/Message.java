package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * A message from a source address to a target address. Its JSON form is
 * {"id", "type", "source", "target", "texts": {key: text}, "cargo"?, "expiry"?, "createDate"}.
 *
 * @param <A> The acknowledgment that answers this kind of message.
 */
public abstract class Message<A extends Acknowledgment> {

    private final String messageId;
    private final SourceAddress source;
    private final TargetAddress target;
    private final JSONObject texts;
    private final JSONObject cargo;
    private final long expiry;

    /**
     * @param json
     *            The message as the server and the store keep it; "id" is required.
     * @param source
     *            The resolved sender.
     * @param target
     *            The resolved recipient.
     * @throws Exception
     *             When "id" is missing.
     */
    protected Message(JSONObject json, SourceAddress source, TargetAddress target) throws Exception {
        this.messageId = json.getString("id");
        this.source = source;
        this.target = target;
        this.texts = json.optJSONObject("texts");
        this.cargo = json.optJSONObject("cargo");
        this.expiry = json.optLong("expiry", 0);
    }

    /**
     * Reads this message's acknowledgment from the local store.
     *
     * @return The acknowledgment, or null while there is none.
     */
    protected abstract A getAcknowledgmentFromDisk();

    /**
     * @return The acknowledgment sent or received for this message, or null.
     */
    public A getAcknowledgment() {
        return getAcknowledgmentFromDisk();
    }

    public JSONObject getCargo() {
        return cargo;
    }

    /**
     * @return The time the message expires, in milliseconds since the epoch, or 0 for never.
     */
    public long getExpiry() {
        return expiry;
    }

    public String getMessageId() {
        return messageId;
    }

    public SourceAddress getSource() {
        return source;
    }

    public TargetAddress getTarget() {
        return target;
    }

    /**
     * @param key
     *            The name the sender gave the text.
     * @return The text, or null when the message has none under that key.
     */
    public String getText(String key) {
        return texts == null ? null : texts.optString(key, null);
    }

}
