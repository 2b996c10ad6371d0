package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of remove friends: exception is null on success.
 */
public interface RemoveFriendsCallback extends Callback {
    void onRemoveFriends(CallbackContext callbackContext, GalnofenException exception);
}
