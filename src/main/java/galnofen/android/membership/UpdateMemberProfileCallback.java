package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of update member profile: exception is null on success.
 */
public interface UpdateMemberProfileCallback extends Callback {
    void onUpdateMemberProfile(CallbackContext callbackContext, GalnofenException exception);
}
