/*
 * Turns the reply to a create-member call into a Member and hands it to the caller's
 * CreateMemberCallback. Both entry points first look up that callback on the membership module by
 * the request's cargo, so a reply whose cargo maps to no callback is only logged. On success the
 * member is built from the reply parameters, upserted into the membership store, put in the object
 * cache and only then delivered. Any exception on that path is delivered instead, with a null
 * member.
 */
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiParams;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.CreateMemberCallback;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONObject;

public class HadesCreateMemberApiHandler extends BaseApiHandler implements ApiHandler {

    private static final Logger LOGGER = new Logger(HadesCreateMemberApiHandler.class);
    
    private final MembershipModule module;
    private final ObjectCache objectCache;

    public HadesCreateMemberApiHandler(MembershipModule module,
            ObjectCache objectCache) {
        this.module = module;
        this.objectCache = objectCache;
    }

    @Override
    public String getApiMethod() {
        return "hadesCreateMember";
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
        CreateMemberCallback callback = module.getCallbackByCargo(CreateMemberCallback.class, 
                payload.getApiParams().getCargo());
        
        // Without a callback there is no one to report to, so the failure is dropped after the
        // error log.
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }
        
        ApiError apiError = payload.getApiError();
        
        // An ApiError's type and subtype are carried into the exception; without one, a plain
        // GalnofenException is reported.
        if(apiError != null) {
            callback.onCreateMember(null, callbackContext, ExceptionManager.newException(apiError.getType(), apiError.getSubtype(), GalnofenException.class ));
        } else {
            callback.onCreateMember(null, callbackContext, ExceptionManager.newException(GalnofenException.class));
        }
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
        CreateMemberCallback callback = module.getCallbackByCargo(CreateMemberCallback.class, 
                payload.getApiParams().getCargo());
        
        if(callback == null) {
            // The same cargo lookup as in handleFailure; an unmatched cargo drops the successful
            // reply too.
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }
        
        try {
            
            ApiParams apiParams = payload.getApiParams();

            // The "identity" parameter is separate from "member", so it is put into the member
            // JSON, replacing any "identity" key already there, and MemberFactory builds from one
            // object.
            JSONObject memberJson = apiParams.getParamTraverse("member").asJSONObject(new JSONObject());
            memberJson.put("identity", apiParams.getParamTraverse("identity").asJSONObject());
            
            Member member = MemberFactory.generateMember(memberJson);
                        
            // The callback runs only after both the store upsert and the cache write have returned
            // without throwing.
            module.getMembershipStore().upsertMember(member);
            objectCache.cache(Member.class, member);
            
            callback.onCreateMember(member, callbackContext, null);
            
        } catch (Exception e) {
            // A failure in parsing, storing or caching reaches the caller as a GalnofenException
            // that wraps the cause.
            callback.onCreateMember(null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }
    }

}
