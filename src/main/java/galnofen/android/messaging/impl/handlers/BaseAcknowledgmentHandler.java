package galnofen.android.messaging.impl.handlers;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.messaging.Acknowledgment;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.MessagingData;

/**
 * Builds one type of acknowledgment and passes it to the callbacks that deal with it.
 *
 * @param <A> The acknowledgment class.
 * @param <M> The class of the message it answers.
 * @param <RC> The callback told of received acknowledgments.
 * @param <SC> The callback told of sent acknowledgments.
 */
public abstract class BaseAcknowledgmentHandler<A extends Acknowledgment, M extends Message, RC extends Callback, SC extends Callback> {

	private final CallbackCenter callbackCenter;
	private final Class<RC> receiveCallbackClass;
	private final Class<SC> sendCallbackClass;

	protected BaseAcknowledgmentHandler(MessagingContext context, CallbackCenter callbackCenter, Class<RC> receiveCallbackClass, Class<SC> sendCallbackClass) {
		this.callbackCenter = callbackCenter;
		this.receiveCallbackClass = receiveCallbackClass;
		this.sendCallbackClass = sendCallbackClass;
	}

	/**
	 * @return The acknowledgment type key on the wire: "a:" and the type of the message it answers.
	 */
	public abstract String getType();

	public abstract A createAcknowledgment(MessagingData data, M relatedMessage) throws Exception;

	public abstract void handleReceive(A acknowledgment, RC callback) throws Exception;

	public abstract void handleSend(A acknowledgment, A relatedAcknowledgment, CallbackContext callbackContext, GalnofenException exception, SC callback);

	/**
	 * @return The callbacks on the system and default channels told of received acknowledgments.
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
