package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * An acknowledgment of a {@link FriendRequestMessage}.
 */
public class FriendRequestAcknowledgment extends Acknowledgment<FriendRequestMessage> {

    /**
     * Creates an acknowledgment
     * @param json
     * @param originalMessage
     * @throws Exception
     */
    public FriendRequestAcknowledgment(JSONObject json, FriendRequestMessage originalMessage) throws Exception {
        // Both arguments go unchanged to Acknowledgment.
        super(json, originalMessage);
    }

}
