package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * An acknowledgment.
 * 
 */
public class CommunityActivityAcknowledgment extends Acknowledgment<CommunityActivityMessage> {

    /**
     * Creates an acknowledgment
     * @param json
     * @param originalMessage
     * @throws Exception
     */
    public CommunityActivityAcknowledgment(JSONObject json, CommunityActivityMessage originalMessage) throws Exception {
        // Both arguments go unchanged to Acknowledgment.
        super(json, originalMessage);
    }

}
