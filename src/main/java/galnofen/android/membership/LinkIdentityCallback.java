package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of link identity: exception is null on success.
 */
public interface LinkIdentityCallback extends Callback {
    void onLinkIdentity(CallbackContext callbackContext, GalnofenException exception);
}
