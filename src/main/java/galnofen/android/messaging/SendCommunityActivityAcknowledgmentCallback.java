package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told whether the acknowledgment of a community activity message was sent.
 */
public interface SendCommunityActivityAcknowledgmentCallback extends Callback {

    void onSendCommunityActivityAcknowledgment(CommunityActivityAcknowledgment acknowledgment, CommunityActivityAcknowledgment relatedAcknowledgment, CallbackContext callbackContext, GalnofenException exception);

}
