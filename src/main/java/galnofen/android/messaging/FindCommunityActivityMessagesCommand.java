package galnofen.android.messaging;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.messaging.impl.BaseFindMessageCommand;

/**
 * A command to find community activity messages.
 */
public class FindCommunityActivityMessagesCommand extends
		BaseFindMessageCommand<FindCommunityActivityMessagesCommand, FindCommunityActivityMessagesCallback> {

    /**
     * @param coreInterface
     *            The Galnofen internal interface.
     */
    protected FindCommunityActivityMessagesCommand(GalnofenInternal coreInterface) {
        super(coreInterface, FindCommunityActivityMessagesCallback.class);
    }

    @Override
    protected String getMessageType() {
        // The same string as CommunityAddressFactory.getType(); the acknowledgment command for
        // these messages uses "a:k".
        return "k";
    }
    
}
