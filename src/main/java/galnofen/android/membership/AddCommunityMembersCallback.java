package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of add community members: exception is null on success.
 */
public interface AddCommunityMembersCallback extends Callback {
    void onAddCommunityMembers(CallbackContext callbackContext, GalnofenException exception);
}
