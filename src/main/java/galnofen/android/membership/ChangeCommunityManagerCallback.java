package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of change community manager: exception is null on success.
 */
public interface ChangeCommunityManagerCallback extends Callback {
    void onChangeCommunityManager(Community community, CallbackContext callbackContext, GalnofenException exception);
}
