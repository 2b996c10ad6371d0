/*
 * Declares the one callback a sender of a community activity message receives, with both messages,
 * the context and any error.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told whether a community activity message was sent.
 */
public interface SendCommunityActivityMessageCallback extends Callback {

    void onSendCommunityActivityMessage(CommunityActivityMessage message, CommunityActivityMessage relatedMessage, CallbackContext callbackContext, GalnofenException exception);

}
