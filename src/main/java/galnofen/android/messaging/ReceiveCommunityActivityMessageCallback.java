package galnofen.android.messaging;

import galnofen.android.Callback;

/**
 * Told of each community activity message that arrives.
 */
public interface ReceiveCommunityActivityMessageCallback extends Callback {

    void onReceiveCommunityActivityMessage(CommunityActivityMessage message);

}
