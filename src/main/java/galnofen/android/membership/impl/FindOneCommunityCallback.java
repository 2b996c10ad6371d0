package galnofen.android.membership.impl;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.Community;

/**
 * Told the outcome of find one community: exception is null on success.
 */
public interface FindOneCommunityCallback extends Callback {
    void onFindOneCommunity(Community community, CallbackContext callbackContext, GalnofenException exception);
}
