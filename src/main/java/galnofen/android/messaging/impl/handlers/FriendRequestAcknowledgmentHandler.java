/*
 * Adapts friend request acknowledgments to the shared acknowledgment handler base. It supplies the
 * type key, builds acknowledgments from JSON data linked to the friend request they answer, and
 * forwards receive and send events to the typed callbacks. FriendRequestMessageHandler receives an
 * instance of this class in its constructor, so this one is created first.
 */
package galnofen.android.messaging.impl.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.messaging.FriendRequestAcknowledgment;
import galnofen.android.messaging.FriendRequestMessage;
import galnofen.android.messaging.ReceiveFriendRequestAcknowledgmentCallback;
import galnofen.android.messaging.SendFriendRequestAcknowledgmentCallback;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.MessagingData;

public class FriendRequestAcknowledgmentHandler extends BaseAcknowledgmentHandler<FriendRequestAcknowledgment, FriendRequestMessage, ReceiveFriendRequestAcknowledgmentCallback, SendFriendRequestAcknowledgmentCallback> {

	public FriendRequestAcknowledgmentHandler(MessagingContext context, CallbackCenter callbackCenter) {
		// The receive and send callback classes given here correspond to the last two generic
		// parameters of the base.
		super(context, callbackCenter, ReceiveFriendRequestAcknowledgmentCallback.class, SendFriendRequestAcknowledgmentCallback.class);
	}

	@Override
	public String getType() {
		// The key is the friend request message key "rqf" with an "a:" prefix.
		return "a:rqf";
	}
	
	@Override
	public FriendRequestAcknowledgment createAcknowledgment(MessagingData data, FriendRequestMessage relatedMessage) throws Exception {
		// The data is turned into JSON before construction, and any exception from that step
		// propagates to the caller.
		return new FriendRequestAcknowledgment(data.toJson(), relatedMessage);
	}

	@Override
	public void handleReceive(FriendRequestAcknowledgment acknowledgment, ReceiveFriendRequestAcknowledgmentCallback callback) throws Exception {
		callback.onReceiveFriendRequestAcknowledgment(acknowledgment);

	}

	@Override
	public void handleSend(FriendRequestAcknowledgment acknowledgment, FriendRequestAcknowledgment relatedAcknowledgment, CallbackContext callbackContext, GalnofenException exception,
			SendFriendRequestAcknowledgmentCallback callback) {
		// The acknowledgment, the related acknowledgment, the callback context and the exception
		// go to the callback unchanged.
		callback.onSendFriendRequestAcknowledgment(acknowledgment, relatedAcknowledgment, callbackContext, exception);
	}

}
