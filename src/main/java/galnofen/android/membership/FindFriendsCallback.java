package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of find friends: exception is null on success.
 * next is the command for the following page, or null on the last page.
 */
public interface FindFriendsCallback extends Callback {
    void onFindFriends(ArrayList<Member> members, FindFriendsCommand next, CallbackContext callbackContext, GalnofenException exception);
}
