/*
 * Sends an acknowledgment for a CommunityActivityMessage through the base acknowledgment command,
 * passing the message and a status fixed at "read".
 */
package galnofen.android.messaging;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.messaging.impl.BaseSendAcknowledgmentCommand;

/**
 * Sends a "read" acknowledgment for a community activity message.
 */
public class SendCommunityActivityAcknowledgmentCommand extends BaseSendAcknowledgmentCommand<SendCommunityActivityAcknowledgmentCommand, CommunityActivityMessage, CommunityActivityAcknowledgment> {

    protected SendCommunityActivityAcknowledgmentCommand(GalnofenInternal coreInterface, CommunityActivityMessage message) {
        // The status is fixed here, so callers cannot choose another one.
        super(coreInterface, message, "read");
    }

    @Override
    protected String getMessageType() {
        return "a:k";
    }

}
