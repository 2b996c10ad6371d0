package galnofen.android.impl.modules;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.messaging.impl.MessageManager;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.MessagingFetchMessagesApiHandler;
import galnofen.android.messaging.impl.MessagingSendApiHandler;
import galnofen.android.messaging.impl.MessagingStore;
import galnofen.android.messaging.impl.SyncMessagesMethodHandler;

/**
 * Owns the message manager and its store. The address factories and the message handlers are
 * registered by the modules that know the parties (MembershipMessagingModule).
 */
public class MessagingModule extends BaseModule {

    private MessageManager manager;

    @Override
    public void boot(GalnofenInternal services) {
        super.boot(services);

        this.manager = new MessageManager(services, new MessagingContext(new MessagingStore(services.getStore())));

        ApiHandlerRegistry apiHandlerRegistry = services.getApiHandlerRegistry();
        apiHandlerRegistry.registerApiHandler(new MessagingSendApiHandler("messagingSendMessage"));
        apiHandlerRegistry.registerApiHandler(new MessagingSendApiHandler("messagingSendAcknowledgment"));
        apiHandlerRegistry.registerApiHandler(new MessagingFetchMessagesApiHandler(this.manager));

        // Routed by the membership plugin when the current member changes.
        services.getMethodHandlerRegistry().register(new SyncMessagesMethodHandler(this.manager));
    }

    public MessageManager getManager() {
        return manager;
    }

}
