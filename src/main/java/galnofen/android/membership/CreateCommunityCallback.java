package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of create community: exception is null on success.
 */
public interface CreateCommunityCallback extends Callback {
    void onCreateCommunity(Community community, CallbackContext callbackContext, GalnofenException exception);
}
