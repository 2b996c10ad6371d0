package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of create member: exception is null on success.
 */
public interface CreateMemberCallback extends Callback {
    void onCreateMember(Member member, CallbackContext callbackContext, GalnofenException exception);
}
