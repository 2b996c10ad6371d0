/*
 * Sends a friend request to a SendableAddress, as created by FriendRequestMessages.send; its
 * message type "rqf" is the same one FindFriendRequestMessagesCommand uses.
 */
package galnofen.android.messaging;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.messaging.impl.BaseSendMessageCommand;

/**
 * Sending a friend request.
 */
public class SendFriendRequestCommand extends BaseSendMessageCommand<SendFriendRequestCommand, FriendRequestMessage>  {

    protected SendFriendRequestCommand(GalnofenInternal interf, SendableAddress target) {
        super(interf, target);
    }

    @Override
    protected String getMessageType() {
        return "rqf";
    }

}
