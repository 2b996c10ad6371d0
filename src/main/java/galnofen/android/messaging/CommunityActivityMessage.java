package galnofen.android.messaging;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TextSupport;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

import org.json.JSONObject;

/**
 * A message that is represented in a community activity.
 */
public class CommunityActivityMessage extends Message<CommunityActivityAcknowledgment> implements TextSupport {

    private final AcknowledgmentFactory<CommunityActivityMessage, CommunityActivityAcknowledgment> factory;

    /**
     * Community activity message.
     * 
     * @see Message constructor.
     */
    public CommunityActivityMessage(JSONObject json, SourceAddress source, TargetAddress target,
            AcknowledgmentFactory<CommunityActivityMessage, CommunityActivityAcknowledgment> factory) throws Exception {
        super(json, source, target);
        this.factory = factory;
    }

    @Override
    protected CommunityActivityAcknowledgment getAcknowledgmentFromDisk() {
        // This class holds no acknowledgment of its own; every call delegates to the factory given
        // at construction.
        return factory.createAcknowledgment(this);
    }

    @Override
    public String getText(String key) {
        // Only delegates to Message; declared here to implement TextSupport.
        return super.getText(key);
    }

    /**
     * Sends an acknowledgment ("read") to this activity.
     * 
     * @return The command interface.
     */
    public SendCommunityActivityAcknowledgmentCommand sendAcknowledgment() {
        // The command is bound to the global GalnofenInternal instance, not to one passed in, and
        // always sends the fixed status "read".
        return new SendCommunityActivityAcknowledgmentCommand(GalnofenInternal.getInstance(), this);
    }

}
