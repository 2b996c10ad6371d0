package galnofen.android.messaging;

import galnofen.android.Callback;

/**
 * Told of each friend request that arrives.
 */
public interface ReceiveFriendRequestMessageCallback extends Callback {

    void onReceiveFriendRequestMessage(FriendRequestMessage message);

}
