package galnofen.android.membership.impl;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.Member;

/**
 * Told the outcome of find one member: exception is null on success.
 */
public interface FindOneMemberCallback extends Callback {
    void onFindOneMember(Member member, CallbackContext callbackContext, GalnofenException exception);
}
