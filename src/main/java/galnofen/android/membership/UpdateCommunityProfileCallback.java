package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of update community profile: exception is null on success.
 */
public interface UpdateCommunityProfileCallback extends Callback {
    void onUpdateCommunityProfile(Community community, CallbackContext callbackContext, GalnofenException exception);
}
