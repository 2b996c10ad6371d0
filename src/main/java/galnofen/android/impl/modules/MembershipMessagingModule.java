/*
 * Joins membership to messaging at boot: it loads MembershipModule and MessagingModule, builds a
 * CommunityRegulator over the membership store and adds it to the callback center's system
 * channel, then registers member and community address factories with the message manager, three
 * address serializers with the serializer manager, and two pairs of message and acknowledgment
 * handlers. Each message handler is constructed with its acknowledgment handler, so within a pair
 * the acknowledgment handler is always created first, and both of the pair are registered with the
 * message manager.
 */
package galnofen.android.impl.modules;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.impl.module.ModuleManager;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.impl.CommunityRegulator;
import galnofen.android.messaging.impl.CommunityAddressFactory;
import galnofen.android.messaging.impl.CommunityTargetSerializer;
import galnofen.android.messaging.impl.MemberAddressFactory;
import galnofen.android.messaging.impl.MemberSourceSerializer;
import galnofen.android.messaging.impl.MemberTargetSerializer;
import galnofen.android.messaging.impl.MessageManager;
import galnofen.android.messaging.impl.MessagingContext;
import galnofen.android.messaging.impl.handlers.CommunityActivityAcknowledgmentHandler;
import galnofen.android.messaging.impl.handlers.CommunityActivityMessageHandler;
import galnofen.android.messaging.impl.handlers.FriendRequestAcknowledgmentHandler;
import galnofen.android.messaging.impl.handlers.FriendRequestMessageHandler;

public class MembershipMessagingModule extends BaseModule {

    @Override
    public void boot(GalnofenInternal services) {
        super.boot(services);

        SerializerManager serializerManager = this.services.getSerializerManager();
        CallbackCenter callbackCenter = this.services.getCallbackCenter();

        //Load modules
        ModuleManager moduleManager = this.services.getModuleManager();
        // Both modules are loaded here because the getModule calls below read MembershipModule's
        // store and member regulator and MessagingModule's message manager.
        moduleManager.loadModule(MembershipModule.class, services);
        moduleManager.loadModule(MessagingModule.class, services);


        //Register membership specific components
        MembershipModule membershipModule = moduleManager.getModule(MembershipModule.class);
        MessagingModule messagingModule = moduleManager.getModule(MessagingModule.class);


        // The community regulator is given the same object cache and API manager as the rest of
        // the services, plus the MembershipStore owned by MembershipModule, so community data
        // shares the cache set up for Community there.
        CommunityRegulator communityRegulator = new CommunityRegulator(this.services.getObjectCache(), this.services.getApiManager(), membershipModule.getMembershipStore());
        callbackCenter.addCallbackToSystemChannel(communityRegulator);

        //Register Address factories and Address serializers.
        MessageManager messageManager = messagingModule.getManager();
        // Member addresses resolve through MembershipModule's MemberRegulator, while community
        // addresses use the CommunityRegulator built just above in this method.
        messageManager.register(new MemberAddressFactory(membershipModule.getMemberRegulator()));
        messageManager.register(new CommunityAddressFactory(communityRegulator));

        serializerManager.register(new MemberSourceSerializer());
        serializerManager.register(new MemberTargetSerializer());
        serializerManager.register(new CommunityTargetSerializer());


        //Message and acknowledgment handlers
        MessagingContext context = messageManager.getMessagingContext();
        // The acknowledgment handler must exist before the message handler, which takes it as a
        // constructor argument; both share the messaging context and callback center.
        FriendRequestAcknowledgmentHandler friendRequestAcknowledgmentHandler = new FriendRequestAcknowledgmentHandler(context, callbackCenter);
        FriendRequestMessageHandler friendRequestMessageHandler = new FriendRequestMessageHandler(context, callbackCenter, friendRequestAcknowledgmentHandler);
        messageManager.register(friendRequestMessageHandler);
        messageManager.register(friendRequestAcknowledgmentHandler);


        // Community activity follows the same order as friend requests: acknowledgment handler
        // first, then the message handler that holds it, then both registered.
        CommunityActivityAcknowledgmentHandler communityActivityAcknowledgmentHandler = new CommunityActivityAcknowledgmentHandler(context, callbackCenter);
        CommunityActivityMessageHandler communityActivityMessageHandler = new CommunityActivityMessageHandler(context, callbackCenter, communityActivityAcknowledgmentHandler);
        messageManager.register(communityActivityMessageHandler);
        messageManager.register(communityActivityAcknowledgmentHandler);

    }

}
