package galnofen.android.messaging;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.messaging.impl.BaseFindMessageCommand;

/**
 * A command to find friend request messages.
 */
public class FindFriendRequestMessagesCommand extends
		BaseFindMessageCommand<FindFriendRequestMessagesCommand, FindFriendRequestMessagesCallback> {

    /**
     * @param interf
     *            The Galnofen internal interface.
     */
    protected FindFriendRequestMessagesCommand(GalnofenInternal interf) {
        super(interf, FindFriendRequestMessagesCallback.class);
    }

    @Override
    protected String getMessageType() {
        // The same type string as SendFriendRequestCommand; its acknowledgment command uses
        // "a:rqf".
        return "rqf";
    }
}
