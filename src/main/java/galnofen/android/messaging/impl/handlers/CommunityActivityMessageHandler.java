/*
 * Adapts community activity messages to the shared message handler base. It supplies the type key,
 * builds message objects from JSON data and source and target addresses, and sends receive, send
 * and query results to the typed callbacks. The constructor wraps the given acknowledgment handler
 * and the context's messaging store in an AcknowledgmentFactory. That means the acknowledgment
 * handler must be constructed before this one.
 */
package galnofen.android.messaging.impl.handlers;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.CommunityActivityAcknowledgment;
import galnofen.android.messaging.CommunityActivityMessage;
import galnofen.android.messaging.FindCommunityActivityMessagesCallback;
import galnofen.android.messaging.ReceiveCommunityActivityMessageCallback;
import galnofen.android.messaging.SendCommunityActivityMessageCallback;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.MessagingData;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

public class CommunityActivityMessageHandler extends BaseMessageHandler<CommunityActivityMessage, CommunityActivityAcknowledgment, ReceiveCommunityActivityMessageCallback, SendCommunityActivityMessageCallback, FindCommunityActivityMessagesCallback> {

	private static final Logger LOGGER = Logger.getLogger(CommunityActivityMessageHandler.class);

	public CommunityActivityMessageHandler(final MessagingContext context, final CallbackCenter callbackCenter, final CommunityActivityAcknowledgmentHandler acknowledgmentHandler) {
		// Each new handler gets a new factory, which pairs this message type with its
		// acknowledgment handler and with the store taken from the context.
		super(context, callbackCenter, ReceiveCommunityActivityMessageCallback.class, SendCommunityActivityMessageCallback.class, new AcknowledgmentFactory<CommunityActivityMessage, CommunityActivityAcknowledgment>(
				acknowledgmentHandler, context.getMessagingStore()));
	}

	@Override
	public String getType() {
		// Acknowledgments for this type use the same key with an "a:" prefix, as in
		// CommunityActivityAcknowledgmentHandler.getType.
		return "k";
	}

	@Override
	public CommunityActivityMessage createMessage(final MessagingData data, final SourceAddress source, final TargetAddress target) throws Exception {
		// Each message receives the inherited acknowledgmentFactory along with its JSON and
		// addresses. If toJson throws, the exception propagates and no message is created.
		return new CommunityActivityMessage(data.toJson(), source, target, acknowledgmentFactory);
	}

	@Override
	public void handleQuery(final ArrayList<CommunityActivityMessage> messages, final CallbackContext callbackContext, final GalnofenException exception,
			final FindCommunityActivityMessagesCallback callback) throws Exception {
		// The found list, the callback context and the exception value reach the callback as
		// given, with no filtering here.
		callback.onFindCommunityActivityMessages(messages, callbackContext, exception);
	}

	@Override
	public void handleReceive(final CommunityActivityMessage message, final ReceiveCommunityActivityMessageCallback callback) throws Exception {
		callback.onReceiveCommunityActivityMessage(message);
	}

	@Override
	public void handleSend(final CommunityActivityMessage message, final CommunityActivityMessage relatedMessage, final CallbackContext callbackContext,
			final GalnofenException exception, final SendCommunityActivityMessageCallback callback) {
		// The message and its related message are forwarded together with any exception, so the
		// callback sees the outcome of the send.
		callback.onSendCommunityActivityMessage(message, relatedMessage, callbackContext, exception);
	}

}
