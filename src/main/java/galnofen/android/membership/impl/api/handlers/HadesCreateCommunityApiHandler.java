/*
 * Completes the "hadesCreateCommunity" call. On success it builds a Community from the "community"
 * object in the request parameters, saves it and a link from the current member to it in the
 * MembershipStore, caches it, and passes it to the CreateCommunityCallback found through the
 * cargo. On failure, or when any step throws, the callback gets a null community and a
 * GalnofenException, typed from the ApiError when one exists. With no callback for the cargo, both
 * paths only log and return.
 */
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Community;
import galnofen.android.membership.CreateCommunityCallback;
import galnofen.android.membership.impl.CommunityFactory;

import org.json.JSONObject;

public class HadesCreateCommunityApiHandler extends BaseApiHandler implements ApiHandler  {

    private static final Logger LOGGER = new Logger(HadesCreateCommunityApiHandler.class);
    //fields
    private final MembershipModule module;
    /**
     * Receives each created community so it is available in memory as well as in the database.
     */
    private final ObjectCache objectCache;

    public HadesCreateCommunityApiHandler(MembershipModule module, ObjectCache objectCache) {
        this.module = module;
        this.objectCache = objectCache;
    }

    @Override
    public String getApiMethod() {
        return "hadesCreateCommunity";
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {

        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();

        CreateCommunityCallback callback = module.getCallbackByCargo(
                CreateCommunityCallback.class, payload.getApiParams().getCargo());
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }
        // An ApiError gives the exception its type and subtype; without one a plain
        // GalnofenException is reported.
        ApiError apiError = payload.getApiError();
        if (apiError != null) {
            callback.onCreateCommunity(null,callbackContext,ExceptionManager.newException(apiError.getType(), apiError.getSubtype(), GalnofenException.class));
            return;
        }
        callback.onCreateCommunity(null,callbackContext, ExceptionManager.newException(GalnofenException.class));
    }


    /**
     * create community response handler
     */
    @Override
    public void handleResponse(Api api, ApiPayload payload) {

        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
        CreateCommunityCallback callback = module.getCallbackByCargo(
                CreateCommunityCallback.class, payload.getApiParams().getCargo());
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        //if there is no community info
        //return Callback exception
        try {

            // The community is read from the request parameters, not from the response. A missing
            // "community" key throws JSONException, which ends in the catch with a null community.
            JSONObject communityParam = payload.getApiParams().getParams().getJSONObject("community");

            Community community = CommunityFactory.generateCommunity(communityParam);

            //save the created community and the relationship between the current member and it,
            //so that a community restored from the db still shows the member belongs to it
            module.getMembershipStore().upsertCommunity(community);
            // upsertCommunity has already run and catches its own errors, so if getting the
            // current member throws here, the community row stays stored while the callback
            // reports an error.
            module.getMembershipStore().upsertMemberCommunityRelationship(module.getCurrentMember().getMemberId(), community.getCommunityId());
            // The cache is filled only after both store writes have been attempted, and is skipped
            // when anything before it throws.
            objectCache.cache(Community.class, community);

            // A null exception marks success; the same Community instance that was saved and
            // cached is passed to the callback.
            callback.onCreateCommunity(community,callbackContext,null);

        } catch (Exception e) {

            // The callback gets a null community with the cause wrapped in a GalnofenException.
            callback.onCreateCommunity(null,callbackContext, ExceptionManager.newException(GalnofenException.class,e));
        }

    }



}
