/*
 * Adapts community activity acknowledgments to the shared acknowledgment handler base. It names
 * the type key, builds acknowledgment objects from incoming data tied to their message, and passes
 * receive and send events on to the matching typed callbacks. CommunityActivityMessageHandler
 * takes an instance of this class in its constructor, so this one has to be built first.
 */
package galnofen.android.messaging.impl.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.messaging.CommunityActivityAcknowledgment;
import galnofen.android.messaging.CommunityActivityMessage;
import galnofen.android.messaging.ReceiveCommunityActivityAcknowledgmentCallback;
import galnofen.android.messaging.SendCommunityActivityAcknowledgmentCallback;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.MessagingData;

public class CommunityActivityAcknowledgmentHandler extends BaseAcknowledgmentHandler<CommunityActivityAcknowledgment, CommunityActivityMessage, ReceiveCommunityActivityAcknowledgmentCallback, SendCommunityActivityAcknowledgmentCallback> {

	public CommunityActivityAcknowledgmentHandler(MessagingContext context, CallbackCenter callbackCenter) {
		// The two callback classes given to the base match the receive and send generic parameters
		// declared above.
		super(context, callbackCenter, ReceiveCommunityActivityAcknowledgmentCallback.class, SendCommunityActivityAcknowledgmentCallback.class);
	}

	@Override
	public String getType() {
		// The type key is the message type "k" with an "a:" prefix, the same pattern the friend
		// request pair uses.
		return "a:k";
	}

	@Override
	public CommunityActivityAcknowledgment createAcknowledgment(MessagingData data, CommunityActivityMessage relatedMessage) throws Exception {
		// The data is converted to JSON before the constructor runs, so a failure in toJson
		// propagates and no acknowledgment is made.
		return new CommunityActivityAcknowledgment(data.toJson(), relatedMessage);
	}

	@Override
	public void handleReceive(CommunityActivityAcknowledgment acknowledgment, ReceiveCommunityActivityAcknowledgmentCallback callback) throws Exception {
		callback.onReceiveCommunityActivityAcknowledgment(acknowledgment);
	}

	@Override
	public void handleSend(CommunityActivityAcknowledgment acknowledgment, CommunityActivityAcknowledgment relatedAcknowledgment, CallbackContext callbackContext,
			GalnofenException exception, SendCommunityActivityAcknowledgmentCallback callback) {
		// All four values are passed through unchanged, including the related acknowledgment and
		// the exception.
		callback.onSendCommunityActivityAcknowledgment(acknowledgment, relatedAcknowledgment, callbackContext, exception);
	}

}
