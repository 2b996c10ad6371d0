package galnofen.android.messaging;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Receives the community activity messages found for the current member.
 */
public interface FindCommunityActivityMessagesCallback extends Callback {

    void onFindCommunityActivityMessages(ArrayList<CommunityActivityMessage> messages, CallbackContext callbackContext, GalnofenException exception);

}
