package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of change current member: exception is null on success.
 */
public interface ChangeCurrentMemberCallback extends Callback {
    void onChangeCurrentMember(Member member, CallbackContext callbackContext, GalnofenException exception);
}
