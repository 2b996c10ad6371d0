package galnofen.android.messaging.impl.assembler;

import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.Acknowledgment;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.impl.MessagingData;
import galnofen.android.messaging.impl.MessagingStore;
import galnofen.android.messaging.impl.handlers.BaseAcknowledgmentHandler;

import org.json.JSONObject;

/**
 * Builds a message's acknowledgment from the one the messaging store keeps for it.
 *
 * @param <M> The message class.
 * @param <A> The acknowledgment class.
 */
public class AcknowledgmentFactory<M extends Message, A extends Acknowledgment> {

    private static final Logger LOGGER = new Logger(AcknowledgmentFactory.class);

    private final BaseAcknowledgmentHandler<A, M, ?, ?> handler;
    private final MessagingStore store;

    public AcknowledgmentFactory(BaseAcknowledgmentHandler<A, M, ?, ?> handler, MessagingStore store) {
        this.handler = handler;
        this.store = store;
    }

    /**
     * @return The stored acknowledgment of the message, or null when there is none or it cannot
     *         be read.
     */
    public A createAcknowledgment(M message) {
        try {
            JSONObject json = store.getAcknowledgment(message.getMessageId());
            return json == null ? null : handler.createAcknowledgment(new MessagingData(json), message);
        } catch (Exception e) {
            LOGGER.d(e);
            return null;
        }
    }

}
