package galnofen.android.messaging;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Receives the friend request messages found for the current member.
 */
public interface FindFriendRequestMessagesCallback extends Callback {

    void onFindFriendRequestMessage(ArrayList<FriendRequestMessage> messages, CallbackContext callbackContext, GalnofenException exception);

}
