package galnofen.android.messaging.impl.handlers;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.messaging.Acknowledgment;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.MessagingData;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;

/**
 * Builds one type of message and passes it to the callbacks that deal with it.
 *
 * @param <M> The message class.
 * @param <A> Its acknowledgment class.
 * @param <RC> The callback told of received messages.
 * @param <SC> The callback told of sent messages.
 * @param <FC> The callback given the messages found.
 */
public abstract class BaseMessageHandler<M extends Message, A extends Acknowledgment, RC extends Callback, SC extends Callback, FC extends Callback> {

	private final CallbackCenter callbackCenter;
	protected final AcknowledgmentFactory<M, A> acknowledgmentFactory;
	private final Class<RC> receiveCallbackClass;
	private final Class<SC> sendCallbackClass;

	protected BaseMessageHandler(MessagingContext context, CallbackCenter callbackCenter, Class<RC> receiveCallbackClass, Class<SC> sendCallbackClass,
			AcknowledgmentFactory<M, A> acknowledgmentFactory) {
		this.callbackCenter = callbackCenter;
		this.receiveCallbackClass = receiveCallbackClass;
		this.sendCallbackClass = sendCallbackClass;
		this.acknowledgmentFactory = acknowledgmentFactory;
	}

	/**
	 * @return The message type key on the wire.
	 */
	public abstract String getType();

	public abstract M createMessage(MessagingData data, SourceAddress source, TargetAddress target) throws Exception;

	public abstract void handleQuery(ArrayList<M> messages, CallbackContext callbackContext, GalnofenException exception, FC callback) throws Exception;

	public abstract void handleReceive(M message, RC callback) throws Exception;

	public abstract void handleSend(M message, M relatedMessage, CallbackContext callbackContext, GalnofenException exception, SC callback);

	/**
	 * @return The callbacks on the system and default channels told of received messages.
	 */
	public RC getReceiveCallback() {
		return callbackCenter.getCallbackOnDefaultAndSystemChannel(receiveCallbackClass, null, true);
	}

	/**
	 * @return The sender's callback (when it is of the right kind) joined with the system channel,
	 *         and with the default channel when invokeAllCallbacks is set.
	 */
	public SC getSendCallback(Callback callback, boolean invokeAllCallbacks) {
		return callbackCenter.getCallbackOnDefaultAndSystemChannel(sendCallbackClass,
				sendCallbackClass.isInstance(callback) ? sendCallbackClass.cast(callback) : null, invokeAllCallbacks);
	}

}
