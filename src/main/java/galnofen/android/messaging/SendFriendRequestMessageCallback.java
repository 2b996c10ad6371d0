/*
 * Declares the one callback a sender of a friend request receives, with both messages, the context
 * and any error.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told whether a friend request was sent.
 */
public interface SendFriendRequestMessageCallback extends Callback {

    void onSendFriendRequestMessage(FriendRequestMessage message, FriendRequestMessage relatedMessage, CallbackContext callbackContext, GalnofenException exception);

}
