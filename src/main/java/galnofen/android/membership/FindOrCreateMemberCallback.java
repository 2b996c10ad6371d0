package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of find or create member: exception is null on success.
 */
public interface FindOrCreateMemberCallback extends Callback {
    void onFindOrCreateMember(Member member, boolean isNew, CallbackContext callbackContext, GalnofenException exception);
}
