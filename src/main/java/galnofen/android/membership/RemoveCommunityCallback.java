package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of remove community: exception is null on success.
 */
public interface RemoveCommunityCallback extends Callback {
    void onRemoveCommunity(CallbackContext callbackContext, GalnofenException exception);
}
