package galnofen.android.messaging;

import galnofen.android.impl.CargoSupport;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TextSupport;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

import org.json.JSONObject;

/**
 * Friend request message.
 * 
 */
public class FriendRequestMessage extends Message<FriendRequestAcknowledgment> implements TextSupport, CargoSupport {

    private final AcknowledgmentFactory<FriendRequestMessage, FriendRequestAcknowledgment> acknowledgmentFactory;

    /**
     * Friend request message.
     * 
     * @see Message constructor.
     *
     * @param acknowledgmentFactory The acknowledgment factory.
     */
    public FriendRequestMessage(JSONObject json,
                                SourceAddress sourceAddr,
                                TargetAddress targetAddr,
                                AcknowledgmentFactory<FriendRequestMessage, FriendRequestAcknowledgment> acknowledgmentFactory) throws Exception {
        super(json, sourceAddr, targetAddr);
        this.acknowledgmentFactory = acknowledgmentFactory;
    }

    /**
     * Factory method to create an acknowledgement for this message.
     * @return new acknowledgement object.
     */
    @Override
    protected FriendRequestAcknowledgment getAcknowledgmentFromDisk() {
        // This class holds no acknowledgment of its own; every call delegates to the factory given
        // at construction.
        return this.acknowledgmentFactory.createAcknowledgment(this);
    }

    @Override
    public JSONObject getCargo() {
        // Only delegates to Message; declared here to implement CargoSupport.
        return super.getCargo();
    }

    @Override
    public String getText(String key) {
        // Only delegates to Message; declared here to implement TextSupport.
        return super.getText(key);
    }

    /**
     * Acknowledges this message with a status.
     * @param status The acknowledgment status.
     * @see FriendRequestAcknowledgment
     * @return the command
     */
    public SendFriendRequestAcknowledgmentCommand sendAcknowledgment(String status) {
        // The status is passed through as given, unlike community activity acknowledgments, whose
        // status is always "read".
        return new SendFriendRequestAcknowledgmentCommand(GalnofenInternal.getInstance(), this, status);
    }

}
