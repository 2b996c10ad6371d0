package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of remove community members: exception is null on success.
 */
public interface RemoveCommunityMembersCallback extends Callback {
    void onRemoveCommunityMembers(CallbackContext callbackContext, GalnofenException exception);
}
