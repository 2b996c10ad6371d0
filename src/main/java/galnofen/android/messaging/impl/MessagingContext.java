package galnofen.android.messaging.impl;

/**
 * What the message and acknowledgment handlers share with the message manager.
 */
public class MessagingContext {

    private final MessagingStore messagingStore;

    public MessagingContext(MessagingStore messagingStore) {
        this.messagingStore = messagingStore;
    }

    public MessagingStore getMessagingStore() {
        return messagingStore;
    }

}
