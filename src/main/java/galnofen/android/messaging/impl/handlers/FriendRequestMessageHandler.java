/*
 * Adapts friend request messages to the shared message handler base. It gives the type key,
 * creates messages from JSON data and addresses, and sends query, receive and send results to the
 * friend request callbacks. The constructor builds an AcknowledgmentFactory from the given
 * FriendRequestAcknowledgmentHandler and the context's messaging store. That handler therefore has
 * to be built before this one.
 */
package galnofen.android.messaging.impl.handlers;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.FindFriendRequestMessagesCallback;
import galnofen.android.messaging.FriendRequestAcknowledgment;
import galnofen.android.messaging.FriendRequestMessage;
import galnofen.android.messaging.ReceiveFriendRequestMessageCallback;
import galnofen.android.messaging.SendFriendRequestMessageCallback;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.MessagingData;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

public class FriendRequestMessageHandler extends BaseMessageHandler<FriendRequestMessage, FriendRequestAcknowledgment, ReceiveFriendRequestMessageCallback, SendFriendRequestMessageCallback, FindFriendRequestMessagesCallback> {
	private static final Logger LOGGER = Logger.getLogger(FriendRequestMessageHandler.class);

	public FriendRequestMessageHandler(MessagingContext context, CallbackCenter callbackCenter, FriendRequestAcknowledgmentHandler acknowledgmentHandler) {
		// The factory is created fresh for this handler, and it links friend request messages to
		// their acknowledgment handler and to the store taken from the context.
		super(context, callbackCenter, ReceiveFriendRequestMessageCallback.class, SendFriendRequestMessageCallback.class, new AcknowledgmentFactory<FriendRequestMessage, FriendRequestAcknowledgment>(
				acknowledgmentHandler, context.getMessagingStore()));
	}
	

	@Override
	public String getType() {
		// The acknowledgment handler's key is this value with an "a:" prefix.
		return "rqf";
	}

	@Override
	public FriendRequestMessage createMessage(MessagingData data, SourceAddress source, TargetAddress target) throws Exception {
		// The inherited acknowledgmentFactory goes into each message with its JSON and addresses.
		// A toJson failure propagates and no message is produced.
		return new FriendRequestMessage(data.toJson(), source, target, acknowledgmentFactory);
	}

	@Override
	public void handleQuery(ArrayList<FriendRequestMessage> messages, CallbackContext callbackContext, GalnofenException exception, FindFriendRequestMessagesCallback callback)
			throws Exception {
		// The result list, the callback context and the exception are handed to the callback
		// without changes.
		callback.onFindFriendRequestMessage(messages, callbackContext, exception);
	}

	@Override
	public void handleReceive(FriendRequestMessage message, ReceiveFriendRequestMessageCallback callback) throws Exception {
		callback.onReceiveFriendRequestMessage(message);
	}

	@Override
	public void handleSend(FriendRequestMessage message, FriendRequestMessage relatedMessage, CallbackContext callbackContext, GalnofenException exception, SendFriendRequestMessageCallback callback) {
		// The message, its related message and any exception are forwarded together in a single
		// call.
		callback.onSendFriendRequestMessage(message, relatedMessage, callbackContext, exception);
	}

}
