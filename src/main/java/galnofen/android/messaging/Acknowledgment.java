package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * The answer to a message. Its JSON form is {"id", "type", "messageId", "status", "source",
 * "target", "createDate"}.
 *
 * @param <M> The kind of message this acknowledges.
 */
public abstract class Acknowledgment<M extends Message> {

    private final String status;
    private final M message;

    /**
     * @param json
     *            The acknowledgment as the server and the store keep it.
     * @param originalMessage
     *            The message this answers.
     * @throws Exception
     *             When the JSON cannot be read.
     */
    protected Acknowledgment(JSONObject json, M originalMessage) throws Exception {
        this.status = json.getString("status");
        this.message = originalMessage;
    }

    /**
     * @return The message this acknowledgment answers.
     */
    public M getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

}
