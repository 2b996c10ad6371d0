/*
 * Sends an acknowledgment for a FriendRequestMessage through the base acknowledgment command, with
 * a status chosen by the caller, as FriendRequestMessage.sendAcknowledgment passes it in.
 */
package galnofen.android.messaging;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.messaging.impl.BaseSendAcknowledgmentCommand;

/**
 * Sends an acknowledgment with a status for a friend request message.
 */
public class SendFriendRequestAcknowledgmentCommand extends BaseSendAcknowledgmentCommand<SendFriendRequestAcknowledgmentCommand, FriendRequestMessage, FriendRequestAcknowledgment> {

    protected SendFriendRequestAcknowledgmentCommand(GalnofenInternal coreInterface, FriendRequestMessage message, String status) {
        // The status is forwarded as given, with no check, to the base command.
        super(coreInterface, message, status);
    }

    @Override
    protected String getMessageType() {
        return "a:rqf";
    }

}
