package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of unlink identity: exception is null on success.
 */
public interface UnlinkIdentityCallback extends Callback {
    void onUnlinkIdentity(CallbackContext callbackContext, GalnofenException exception);
}
