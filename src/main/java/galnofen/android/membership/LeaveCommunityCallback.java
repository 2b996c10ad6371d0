package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of leave community: exception is null on success.
 */
public interface LeaveCommunityCallback extends Callback {
    void onLeaveCommunity(CallbackContext callbackContext, GalnofenException exception);
}
