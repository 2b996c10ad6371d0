package galnofen.android.messaging.impl;

import java.util.UUID;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;
import galnofen.android.IllegalCommandStateException;
import galnofen.android.impl.Command;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.modules.MessagingModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.Acknowledgment;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.impl.handlers.BaseAcknowledgmentHandler;

import org.json.JSONObject;

/**
 * Answers a received message with a status; the answer goes to the message's sender. The
 * acknowledgment is built here, so execute returns it at once; the send callback (any callback of
 * the handler's send kind) is told when the server has it.
 */
public abstract class BaseSendAcknowledgmentCommand<E extends Command, M extends Message, A extends Acknowledgment> extends Command<E, Callback, A> {

    private static final Logger LOGGER = new Logger(BaseSendAcknowledgmentCommand.class);

    private final M message;
    private final String status;

    private BaseAcknowledgmentHandler handler;
    private MessagingData data;
    private A acknowledgment;

    protected BaseSendAcknowledgmentCommand(GalnofenInternal galnofen, M message, String status) {
        super(galnofen, Callback.class);
        this.message = message;
        this.status = status;
    }

    /**
     * @return The type key of the acknowledgment to send.
     */
    protected abstract String getMessageType();

    /**
     * @return The acknowledgment, or null when it could not be built; the send callback then has
     *         the error.
     */
    @Override
    @SuppressWarnings("unchecked")
    public A execute() {
        try {
            MessageManager manager = galnofen.getModule(MessagingModule.class).getManager();
            handler = manager.getAcknowledgmentHandler(getMessageType());
            validate();

            JSONObject json = new JSONObject();
            json.put("id", UUID.randomUUID().toString());
            json.put("type", getMessageType());
            json.put("messageId", message.getMessageId());
            json.put("status", status);
            json.put("source", manager.createJsonFromSourceAddress(manager.getCurrentSource()));
            json.put("target", manager.createJsonFromSourceAddress(message.getSource()));
            json.put("createDate", System.currentTimeMillis());
            data = new MessagingData(json);
            acknowledgment = (A) handler.createAcknowledgment(data, message);

            JSONObject params = new JSONObject();
            params.put("acknowledgment", json);
            attachCommandToCargo();
            params.put("cargo", getCargo());
            executed();
            galnofen.getGalnofenServices().getApiManager().execute("messagingSendAcknowledgment", params);
            return acknowledgment;
        } catch (Exception e) {
            LOGGER.w(e);
            sent(ExceptionManager.newException(GalnofenException.class, e));
            return null;
        }
    }

    /**
     * Stores the acknowledgment once the server has it, then tells the send callback.
     */
    @SuppressWarnings("unchecked")
    void sent(GalnofenException exception) {
        try {
            if (exception == null) {
                galnofen.getModule(MessagingModule.class).getManager().getMessagingContext().getMessagingStore()
                        .upsertAcknowledgment(message.getMessageId(), data.toJson());
            }
        } catch (Exception e) {
            exception = ExceptionManager.newException(GalnofenException.class, e);
        }
        if (handler != null) {
            handler.handleSend(acknowledgment, null, callbackContext, exception, handler.getSendCallback(callback, invokeAllCallbacks));
        }
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();
        if (message == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'message' cannot be null");
        }
        if (status == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'status' cannot be null");
        }
    }

}
