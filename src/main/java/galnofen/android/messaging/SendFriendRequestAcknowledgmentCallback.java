package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told whether the answer to a friend request was sent.
 */
public interface SendFriendRequestAcknowledgmentCallback extends Callback {

    void onSendFriendRequestAcknowledgment(FriendRequestAcknowledgment acknowledgment, FriendRequestAcknowledgment relatedAcknowledgment, CallbackContext callbackContext, GalnofenException exception);

}
