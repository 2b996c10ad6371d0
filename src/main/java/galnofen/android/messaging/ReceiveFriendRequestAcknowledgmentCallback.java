package galnofen.android.messaging;

import galnofen.android.Callback;

/**
 * Told of each answer to a friend request that arrives.
 */
public interface ReceiveFriendRequestAcknowledgmentCallback extends Callback {

    void onReceiveFriendRequestAcknowledgment(FriendRequestAcknowledgment acknowledgment);

}
