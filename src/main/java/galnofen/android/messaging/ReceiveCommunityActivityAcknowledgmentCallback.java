package galnofen.android.messaging;

import galnofen.android.Callback;

/**
 * Told of each acknowledgment of a community activity message that arrives.
 */
public interface ReceiveCommunityActivityAcknowledgmentCallback extends Callback {

    void onReceiveCommunityActivityAcknowledgment(CommunityActivityAcknowledgment acknowledgment);

}
