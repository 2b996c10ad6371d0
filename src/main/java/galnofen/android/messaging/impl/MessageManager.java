package galnofen.android.messaging.impl;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.Acknowledgment;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.MessageException;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.handlers.BaseAcknowledgmentHandler;
import galnofen.android.messaging.impl.handlers.BaseMessageHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the address factories and the message and acknowledgment handlers, each registered by its
 * type key, and joins them: it writes addresses to their wire form, resolves received ones, keeps
 * messages in the messaging store and fetches what the server holds for the sender on this device.
 */
public class MessageManager {

    private static final Logger LOGGER = new Logger(MessageManager.class);

    private final GalnofenInternal services;
    private final MessagingContext messagingContext;

    private final ArrayList<AddressFactory> addressFactories = new ArrayList<AddressFactory>();
    private final HashMap<String, BaseMessageHandler> messageHandlers = new HashMap<String, BaseMessageHandler>();
    private final HashMap<String, BaseAcknowledgmentHandler> acknowledgmentHandlers = new HashMap<String, BaseAcknowledgmentHandler>();

    public MessageManager(GalnofenInternal services, MessagingContext messagingContext) {
        this.services = services;
        this.messagingContext = messagingContext;
    }

    public void register(AddressFactory<?, ?> factory) {
        addressFactories.add(factory);
    }

    public void register(BaseMessageHandler<?, ?, ?, ?, ?> handler) {
        messageHandlers.put(handler.getType(), handler);
    }

    public void register(BaseAcknowledgmentHandler<?, ?, ?, ?> handler) {
        acknowledgmentHandlers.put(handler.getType(), handler);
    }

    public MessagingContext getMessagingContext() {
        return messagingContext;
    }

    public BaseMessageHandler getMessageHandler(String type) throws MessageException {
        BaseMessageHandler handler = messageHandlers.get(type);
        if (handler == null) {
            throw ExceptionManager.newException(MessageException.class, "No handler for messages of type " + type);
        }
        return handler;
    }

    public BaseAcknowledgmentHandler getAcknowledgmentHandler(String type) throws MessageException {
        BaseAcknowledgmentHandler handler = acknowledgmentHandlers.get(type);
        if (handler == null) {
            throw ExceptionManager.newException(MessageException.class, "No handler for acknowledgments of type " + type);
        }
        return handler;
    }

    /**
     * @return The factory whose source classes (or, for a target, target classes) hold the
     *         address's class.
     */
    private AddressFactory getFactory(Object address, boolean source) throws MessageException {
        for (AddressFactory factory : addressFactories) {
            for (Class<?> cls : source ? factory.getSourceClass() : factory.getTargetClass()) {
                if (cls.isInstance(address)) {
                    return factory;
                }
            }
        }
        throw ExceptionManager.newException(MessageException.class, "No address factory for " + address.getClass().getName());
    }

    private AddressFactory getFactory(MessageAddressData data) throws MessageException {
        for (AddressFactory factory : addressFactories) {
            if (factory.getType().equals(data.getType())) {
                return factory;
            }
        }
        throw ExceptionManager.newException(MessageException.class, "No address factory for type " + data.getType());
    }

    /**
     * @return The sender on this device, from the first factory that has one.
     * @throws MessageException
     *             When there is none (no current member).
     */
    public SourceAddress getCurrentSource() throws MessageException {
        MessagingEventContext context = new MessagingEventContext();
        for (AddressFactory factory : addressFactories) {
            SourceAddress source = factory.createCurrentUserSourceAddress(context);
            if (source != null) {
                return source;
            }
        }
        throw ExceptionManager.newException(MessageException.class, "There is no current sender.");
    }

    /**
     * @return The wire form of a source address, with its factory's type key.
     */
    @SuppressWarnings("unchecked")
    public JSONObject createJsonFromSourceAddress(SourceAddress source) throws Exception {
        AddressFactory factory = getFactory(source, true);
        return factory.createJsonFromSourceAddress(source).put("type", factory.getType());
    }

    @SuppressWarnings("unchecked")
    public JSONObject createJsonFromTargetAddress(TargetAddress target) throws Exception {
        AddressFactory factory = getFactory(target, false);
        return factory.createJsonFromTargetAddress(target).put("type", factory.getType());
    }

    /**
     * Keeps an address in its storage form: the serializer of the first class its factory lists.
     */
    @SuppressWarnings("unchecked")
    private JSONObject serializeAddress(Object address, boolean source) throws Exception {
        Class cls = (source ? getFactory(address, true).getSourceClass() : getFactory(address, false).getTargetClass())[0];
        return new JSONObject().put("class", cls.getName()).put("data", services.getSerializerManager().serialize(cls, address));
    }

    @SuppressWarnings("unchecked")
    private Object deserializeAddress(JSONObject json) throws Exception {
        SerializerManager serializerManager = services.getSerializerManager();
        return serializerManager.deserialize(Class.forName(json.getString("class")), json.getJSONObject("data"));
    }

    /**
     * Stores a message under the sender on this device that sent or received it (the owner, in
     * its wire form).
     */
    public void storeMessage(MessagingData data, Message message, JSONObject owner, boolean incoming) throws Exception {
        JSONObject record = new JSONObject();
        record.put("message", data.toJson());
        record.put("source", serializeAddress(message.getSource(), true));
        record.put("target", serializeAddress(message.getTarget(), false));
        messagingContext.getMessagingStore().upsertMessage(message.getMessageId(), data.getType(), owner.toString(), incoming, record);
    }

    private Message loadMessage(JSONObject record) throws Exception {
        MessagingData data = new MessagingData(record.getJSONObject("message"));
        return getMessageHandler(data.getType()).createMessage(data, (SourceAddress) deserializeAddress(record.getJSONObject("source")),
                (TargetAddress) deserializeAddress(record.getJSONObject("target")));
    }

    /**
     * @return The messages of one type that the current sender has received, oldest first.
     */
    public ArrayList<Message> findMessages(String type) throws Exception {
        ArrayList<Message> messages = new ArrayList<Message>();
        for (JSONObject record : messagingContext.getMessagingStore().getIncomingMessages(type, createJsonFromSourceAddress(getCurrentSource()).toString())) {
            messages.add(loadMessage(record));
        }
        return messages;
    }

    /**
     * Asks the server for what it holds for the current sender; the reply goes to
     * {@link #receive(JSONObject, JSONArray, JSONArray)}. Without a current sender there is nothing
     * to fetch.
     */
    public void sync() {
        try {
            JSONObject params = new JSONObject();
            params.put("source", createJsonFromSourceAddress(getCurrentSource()));
            services.getApiManager().execute("messagingFetchMessages", params);
        } catch (Exception e) {
            LOGGER.d(e);
        }
    }

    /**
     * Hands each message and acknowledgment fetched for the owner (the sender they were fetched
     * for, in its wire form) to its handler.
     */
    public void receive(JSONObject owner, JSONArray messages, JSONArray acknowledgments) {
        for (int i = 0; i < messages.length(); i++) {
            receiveMessage(owner, new MessagingData(messages.optJSONObject(i)));
        }
        for (int i = 0; i < acknowledgments.length(); i++) {
            receiveAcknowledgment(owner, new MessagingData(acknowledgments.optJSONObject(i)));
        }
    }

    /**
     * Resolves the sender and the recipient through their factories, then builds, stores and
     * hands on the message. A message whose addresses cannot be resolved is dropped and logged.
     */
    @SuppressWarnings("unchecked")
    private void receiveMessage(final JSONObject owner, final MessagingData data) {
        try {
            final BaseMessageHandler handler = getMessageHandler(data.getType());
            final AddressFactory targetFactory = getFactory(data.getTarget());
            getFactory(data.getSource()).createSourceMessageAddress(data.getSource(), new CompleteListener<SourceAddress, Exception>() {
                @Override
                public void onComplete(final SourceAddress source, Exception sourceError) {
                    if (sourceError != null) {
                        LOGGER.w("Dropped a message from an unknown sender", sourceError);
                        return;
                    }
                    try {
                        targetFactory.createTargetMessageAddress(data.getTarget(), new CompleteListener<TargetAddress, Exception>() {
                            @Override
                            public void onComplete(TargetAddress target, Exception targetError) {
                                if (targetError != null) {
                                    LOGGER.w("Dropped a message to an unknown recipient", targetError);
                                    return;
                                }
                                try {
                                    Message message = handler.createMessage(data, source, target);
                                    storeMessage(data, message, owner, true);
                                    handler.handleReceive(message, handler.getReceiveCallback());
                                } catch (Exception e) {
                                    LOGGER.w("Failed receiving a message", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        LOGGER.w("Failed receiving a message", e);
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.w("Failed receiving a message", e);
        }
    }

    /**
     * An acknowledgment answers a message the current sender sent from this device, so that
     * message comes from the store.
     */
    @SuppressWarnings("unchecked")
    private void receiveAcknowledgment(JSONObject owner, MessagingData data) {
        try {
            BaseAcknowledgmentHandler handler = getAcknowledgmentHandler(data.getType());
            JSONObject record = messagingContext.getMessagingStore().getMessage(data.getMessageId(), owner.toString());
            if (record == null) {
                LOGGER.w("Dropped an acknowledgment of an unknown message %s", data.getMessageId());
                return;
            }
            Acknowledgment acknowledgment = handler.createAcknowledgment(data, loadMessage(record));
            messagingContext.getMessagingStore().upsertAcknowledgment(data.getMessageId(), data.toJson());
            handler.handleReceive(acknowledgment, handler.getReceiveCallback());
        } catch (Exception e) {
            LOGGER.w("Failed receiving an acknowledgment", e);
        }
    }

}
