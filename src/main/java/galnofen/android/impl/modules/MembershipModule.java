/*
 * Sets up membership at boot: it configures the object cache for Member and Community, creates the
 * MembershipStore and MemberRegulator, maps server error codes to exception classes, and registers
 * API and method handlers that are each handed this module. Those handlers reach back through the
 * accessors for the store, the regulator and two Storage slots holding member and community lists
 * keyed by JSON options; the FromStorage methods read a slot and free it in the same call. Current
 * member reads and changes go to the plugin registered as "membership", looked up anew on each
 * call.
 */
package galnofen.android.impl.modules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.ModuleNotFoundException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.PluginException;
import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.callback.storage.Key;
import galnofen.android.impl.callback.storage.Storage;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Community;
import galnofen.android.membership.CommunityAccessDeniedException;
import galnofen.android.membership.CommunityLeaveDeniedException;
import galnofen.android.membership.CommunityManageDeniedException;
import galnofen.android.membership.CommunityNotFoundException;
import galnofen.android.membership.CurrentMemberNotFoundException;
import galnofen.android.membership.EmptyProfileException;
import galnofen.android.membership.IdentityAlreadyTakenException;
import galnofen.android.membership.IdentityNotFoundException;
import galnofen.android.membership.IdentityProviderNotFoundException;
import galnofen.android.membership.InvalidProfileException;
import galnofen.android.membership.Member;
import galnofen.android.membership.MemberAlreadyExistsException;
import galnofen.android.membership.MemberNotFoundException;
import galnofen.android.membership.MemberProfileAccessDeniedException;
import galnofen.android.membership.impl.MemberRegulator;
import galnofen.android.membership.impl.MembershipStore;
import galnofen.android.membership.impl.api.handlers.HadesAddCommunityMembersApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesChangeCommunityManagerApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesCreateCommunityApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesCreateMemberApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindCommunitiesByCommunityIdsApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindCommunitiesByMemberIdApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindCommunityApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindFriendsApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindInstalledAppsApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindMemberApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindMembersApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindMembersByCommunityIdApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesFindOrCreateMemberApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesGetCommunityManagerApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesLeaveCommunityApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesLinkIdentityApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesRemoveCommunityApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesRemoveCommunityMembersApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesRemoveFriendsApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesSetCommunityProfileApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesSetProfileApiHandler;
import galnofen.android.membership.impl.api.handlers.HadesUnlinkIdentityApiHandler;
import galnofen.android.membership.impl.method.handlers.MemberCurrentMemberChangeCallbackMethodHandler;
import galnofen.android.membership.impl.method.handlers.MembershipCreateMemberMethodHandler;
import galnofen.android.membership.impl.method.handlers.MembershipFindInstalledAppsMethodHandler;
import galnofen.android.membership.impl.method.handlers.MembershipFindOrCreateMemberMethodHandler;
import galnofen.android.membership.impl.method.handlers.MembershipGetCurrentMemberMethodHandler;
import galnofen.android.membership.impl.method.handlers.MembershipRequestFollowIdentities;
import galnofen.android.membership.impl.method.handlers.MembershipSetCurrentMemberMethodHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipModule extends BaseModule {

    private static Logger LOGGER = new Logger(MembershipModule.class, "MEMBERSHIP");

    /**
     * Both stay null until boot runs, so their getters return null before then.
     */
    private MembershipStore membershipStore;
    private MemberRegulator memberRegulator;

    /**
     * The storage name "memberList" is combined with caller options to build each Key, so the same
     * options under the two storages give different keys.
     */
    private final Storage<ArrayList<Member>> memberListStorage = new Storage<ArrayList<Member>>("memberList");
    private final Storage<ArrayList<Community>> communityStorage = new Storage<ArrayList<Community>>("communityList");

    /**
     * Resolves the module through the GalnofenInternal singleton. Throws ModuleNotFoundException if
     * it has not been loaded.
     */
    public static MembershipModule getModule() throws ModuleNotFoundException {
        return GalnofenInternal.getInstance().getModule(MembershipModule.class);
    }

    /**
     * The plugin is fetched by name on every call and cast; a lookup failure surfaces as
     * PluginException to the caller.
     */
    private MembershipPlugin getPlugin() throws PluginException {
        return (MembershipPlugin) this.services.getPluginManager().getPlugin("membership");
    }

    @Override
    public void boot(GalnofenInternal services) {
        // Everything below reads this.services, so the base boot comes first.
        super.boot(services);

        SerializerManager serializerManager = this.services.getSerializerManager();
        CallbackCenter callbackCenter = this.services.getCallbackCenter();
        ObjectCache objectCache = this.services.getObjectCache();

        // Members are cached by key with hard references and a default expiry of 2 * 60 = 120
        // seconds; communities get the identical settings just below.
        objectCache.registerCacheKey(Member.class);
        objectCache.registerReferenceStrategy(Member.class, ObjectCache.Strategy.HARD);
        objectCache.updateDefaultExpiry(Member.class, TimeUnit.SECONDS, 2 * 60);

        objectCache.registerCacheKey(Community.class);
        objectCache.registerReferenceStrategy(Community.class, ObjectCache.Strategy.HARD);
        objectCache.updateDefaultExpiry(Community.class, TimeUnit.SECONDS, 2 * 60);

        // The store is built before the regulator because the regulator takes it; the regulator
        // also shares the object cache and API manager.
        this.membershipStore = new MembershipStore(serializerManager, this.services.getStore());
        this.memberRegulator = new MemberRegulator(this.services.getObjectCache(), this.services.getApiManager(), this.membershipStore);

        // Placing the member regulator on the system channel lets it receive callbacks there in
        // addition to being reached via getMemberRegulator.
        callbackCenter.addCallbackToSystemChannel(this.memberRegulator);

        // Register membership specific errors.
        ExceptionManager.register("HADES_ERROR.UNKNOWN_MEMBER", "Unknown member.", MemberNotFoundException.class);
        ExceptionManager.register("HADES_ERROR.UNKNOWN_CURRENT_MEMBER", "Unknown current member.", CurrentMemberNotFoundException.class);
        ExceptionManager.register("HADES_ERROR.UNKNOWN_COMMUNITY", "Unknown community.", CommunityNotFoundException.class);
        ExceptionManager.register("HADES_ERROR.NOT_COMMUNITY_MEMBER", "Member does not belong to the community.", CommunityAccessDeniedException.class);
        ExceptionManager.register("HADES_ERROR.NOT_COMMUNITY_MANAGER", "Member is not manager of the community.", CommunityManageDeniedException.class);
        ExceptionManager.register("HADES_ERROR.COMMUNITY_MANAGER_CANNOT_LEAVE_COMMUNITY", "Community manager is not allowed to leave the community.", CommunityLeaveDeniedException.class);
        ExceptionManager.register("HADES_ERROR.NOT_CURRENT_MEMBER", "Member is not the current member.", MemberProfileAccessDeniedException.class);
        ExceptionManager.register("HADES_ERROR.MEMBER_ALREADY_EXISTS", "Member already exists.", MemberAlreadyExistsException.class);
        ExceptionManager.register("HADES_ERROR.INVALID_PROFILE", "Profile is invalid.", InvalidProfileException.class);
        ExceptionManager.register("HADES_ERROR.EMPTY_PROFILE", "Profile is missing.", EmptyProfileException.class);
        ExceptionManager.register("HADES_ERROR.IDENTITY_ALREADY_TAKEN", "Identity already taken.", IdentityAlreadyTakenException.class);
        ExceptionManager.register("HADES_ERROR.UNKNOWN_IDENTITY", "Unknown identity.", IdentityNotFoundException.class);
        ExceptionManager.register("HADES_ERROR.UNKNOWN_PROVIDER", "Unknown provider.", IdentityProviderNotFoundException.class);


        // Register membership specific API handlers.
        ApiHandlerRegistry apiHandlerRegistry = this.services.getApiHandlerRegistry();

        // API handlers receive this module so they can use its storages, store and regulator; the
        // ones that also take the object cache are given the instance configured above.
        apiHandlerRegistry.registerApiHandler(new HadesCreateMemberApiHandler(this, objectCache));
        apiHandlerRegistry.registerApiHandler(new HadesFindOrCreateMemberApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesFindMembersByCommunityIdApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesLinkIdentityApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesUnlinkIdentityApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesSetProfileApiHandler(this));


        // Community handlers are registered the same way; the installed apps handler additionally
        // needs the app store from the services.
        apiHandlerRegistry.registerApiHandler(new HadesGetCommunityManagerApiHandler(this, objectCache));
        apiHandlerRegistry.registerApiHandler(new HadesCreateCommunityApiHandler(this, objectCache));
        apiHandlerRegistry.registerApiHandler(new HadesFindCommunitiesByCommunityIdsApiHandler(this, objectCache));
        apiHandlerRegistry.registerApiHandler(new HadesSetCommunityProfileApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesAddCommunityMembersApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesLeaveCommunityApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesRemoveCommunityApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesRemoveCommunityMembersApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesFindCommunitiesByMemberIdApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesFindInstalledAppsApiHandler(this, this.services.getAppStore(), objectCache));
        apiHandlerRegistry.registerApiHandler(new HadesChangeCommunityManagerApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesFindFriendsApiHandler(this));
        apiHandlerRegistry.registerApiHandler(new HadesRemoveFriendsApiHandler(this));

        apiHandlerRegistry.registerApiHandler(new HadesFindMemberApiHandler(this, objectCache));
        apiHandlerRegistry.registerApiHandler(new HadesFindMembersApiHandler(this, objectCache));
        apiHandlerRegistry.registerApiHandler(new HadesFindCommunityApiHandler(this, objectCache));

        // The methods a web view's script, a push or the server invoke.
        HmiCallback hmiCallback = new HmiCallback();
        MethodHandlerRegistry methodHandlerRegistry = this.services.getMethodHandlerRegistry();
        // Method handlers are given the serializer manager so they can convert members and
        // communities for the caller.
        methodHandlerRegistry.register(new MembershipCreateMemberMethodHandler(this, serializerManager, hmiCallback));
        methodHandlerRegistry.register(new MembershipFindInstalledAppsMethodHandler(this, serializerManager, hmiCallback));
        methodHandlerRegistry.register(new MembershipFindOrCreateMemberMethodHandler(this, serializerManager, hmiCallback));
        methodHandlerRegistry.register(new MembershipGetCurrentMemberMethodHandler(this, serializerManager, hmiCallback));
        methodHandlerRegistry.register(new MembershipSetCurrentMemberMethodHandler(this));
        methodHandlerRegistry.register(new MembershipRequestFollowIdentities(this));
        // The current member change handler is built from the callback center instead of this
        // module.
        methodHandlerRegistry.register(new MemberCurrentMemberChangeCallbackMethodHandler(callbackCenter, serializerManager, hmiCallback));
    }

    /**
     * The key combines the options with the name "communityList"; getAndFreeStorage releases the
     * slot, and only the first community of the list is returned, so an empty list makes get(0)
     * throw IndexOutOfBoundsException.
     */
    public Community getCommunityFromStorage(JSONObject options) throws JSONException {
        Key key = new Key(options, this.communityStorage.getName());
        return this.communityStorage.getAndFreeStorage(key).get(0);
    }

    /**
     * Exposes the community slot so handlers can fill it under the same key this module later
     * reads.
     */
    public Storage<ArrayList<Community>> getCommunityListStorage() {
        return this.communityStorage;
    }

    /**
     * Delegates to the membership plugin; a missing plugin or wrong lookup propagates as
     * PluginException.
     */
    public Member getCurrentMember() throws PluginException {
        return this.getPlugin().getCurrentMember();
    }

    /**
     * Also answered by the plugin, looked up again rather than cached.
     */
    public Collection<Community> getCurrentMemberCommunities() throws PluginException {
        return this.getPlugin().getCurrentMemberCommunities();
    }

    /**
     * Goes through getMembersFromStorage, so the slot is freed and any members after the first are
     * dropped.
     */
    public Member getMemberFromStorage(JSONObject options) throws JSONException {
        return this.getMembersFromStorage(options).get(0);
    }

    public Storage<ArrayList<Member>> getMemberListStorage() {
        return this.memberListStorage;
    }

    public MemberRegulator getMemberRegulator() {
        return memberRegulator;
    }

    /**
     * Keys are built as in getCommunityFromStorage but with the name "memberList", and the whole
     * list is returned while its slot is freed.
     */
    public ArrayList<Member> getMembersFromStorage(JSONObject options) throws JSONException {
        Key key = new Key(options, this.memberListStorage.getName());
        return this.memberListStorage.getAndFreeStorage(key);
    }

    public MembershipStore getMembershipStore() {
        return membershipStore;
    }

    /**
     * Returns true only when the plugin call returns without throwing; any exception inside the
     * try, including a PluginException from getPlugin, is caught, reported through the callback
     * and turned into false.
     */
    public boolean setCurrentMember(Member member, ChangeCurrentMemberCallback callback, CallbackContext context, boolean forceCallToSystemChannel) throws PluginException {
        boolean success;
        try {
            this.getPlugin().changeCurrentMember(member, callback, context, forceCallToSystemChannel);
            success = true;
        } catch (Exception e) {
            // The callback used for the failure report comes from getCallback, given the caller's
            // callback and forceCallToSystemChannel.
            callback = this.getCallback(ChangeCurrentMemberCallback.class, callback, forceCallToSystemChannel);
            // Failure is reported with a null member and a fresh CallbackContext, not the caller's
            // context. The cause is wrapped as a GalnofenException.
            callback.onChangeCurrentMember(null, new CallbackContext(), ExceptionManager.newException(GalnofenException.class, e));
            success = false;
        }
        return success;
    }
}
