package galnofen.android.messaging.impl;

import java.util.Date;
import java.util.UUID;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;
import galnofen.android.IllegalCommandStateException;
import galnofen.android.impl.Command;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.modules.MessagingModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.SendableAddress;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.impl.handlers.BaseMessageHandler;

import org.json.JSONObject;

/**
 * Sends one message of a type from the current member to a target. The message is built here, so
 * execute returns it at once; the send callback (any callback of the handler's send kind) is told
 * when the server has it.
 */
public abstract class BaseSendMessageCommand<E extends Command, M extends Message> extends Command<E, Callback, M> {

    private static final Logger LOGGER = new Logger(BaseSendMessageCommand.class);

    private final SendableAddress target;
    private final JSONObject texts = new JSONObject();
    private long expiry;

    private BaseMessageHandler handler;
    private MessagingData data;
    private M message;

    protected BaseSendMessageCommand(GalnofenInternal galnofen, SendableAddress target) {
        super(galnofen, Callback.class);
        this.target = target;
    }

    /**
     * @return The type key of the message to send.
     */
    protected abstract String getMessageType();

    /**
     * @return The message, or null when it could not be built; the send callback then has the
     *         error.
     */
    @Override
    @SuppressWarnings("unchecked")
    public M execute() {
        try {
            MessageManager manager = galnofen.getModule(MessagingModule.class).getManager();
            handler = manager.getMessageHandler(getMessageType());
            validate();

            SourceAddress source = manager.getCurrentSource();
            JSONObject json = new JSONObject();
            json.put("id", UUID.randomUUID().toString());
            json.put("type", getMessageType());
            json.put("source", manager.createJsonFromSourceAddress(source));
            json.put("target", manager.createJsonFromTargetAddress(target));
            json.put("texts", texts);
            if (expiry > 0) {
                json.put("expiry", expiry);
            }
            json.put("createDate", System.currentTimeMillis());
            data = new MessagingData(json);
            message = (M) handler.createMessage(data, source, target);

            JSONObject params = new JSONObject();
            params.put("message", json);
            attachCommandToCargo();
            params.put("cargo", getCargo());
            executed();
            galnofen.getGalnofenServices().getApiManager().execute("messagingSendMessage", params);
            return message;
        } catch (Exception e) {
            LOGGER.w(e);
            sent(ExceptionManager.newException(GalnofenException.class, e));
            return null;
        }
    }

    /**
     * Stores the message once the server has it, then tells the send callback.
     */
    @SuppressWarnings("unchecked")
    void sent(GalnofenException exception) {
        try {
            if (exception == null) {
                galnofen.getModule(MessagingModule.class).getManager().storeMessage(data, message, data.toJson().getJSONObject("source"), false);
            }
        } catch (Exception e) {
            exception = ExceptionManager.newException(GalnofenException.class, e);
        }
        if (handler != null) {
            handler.handleSend(message, null, callbackContext, exception, handler.getSendCallback(callback, invokeAllCallbacks));
        }
    }

    /**
     * @return The time the message expires, in milliseconds since the epoch, or 0 for never.
     */
    public long getExpiry() {
        return expiry;
    }

    @SuppressWarnings("unchecked")
    public E setExpiry(Date expiry) {
        return setExpiry(expiry.getTime());
    }

    @SuppressWarnings("unchecked")
    public E setExpiry(long expiry) {
        this.expiry = expiry;
        return (E) this;
    }

    /**
     * Gives the message a text under a key, read back with {@link Message#getText(String)}.
     */
    @SuppressWarnings("unchecked")
    public E setText(String key, String text) {
        try {
            texts.put(key, text);
        } catch (Exception e) {
            LOGGER.d(e);
        }
        return (E) this;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();
        if (target == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'target' cannot be null");
        }
    }

}
