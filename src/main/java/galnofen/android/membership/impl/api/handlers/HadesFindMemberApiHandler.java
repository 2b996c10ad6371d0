/*
 * Turns the hadesFindMember reply into a single Member for a FindOneMemberCallback. Unlike the
 * command-based handlers, it reads the callback context straight from the request params and asks
 * the membership module for the callback registered under the request's cargo. On success the
 * member is built from the "member" param, cached and delivered with a null error. On any failure
 * the callback gets a null member and a GalnofenException.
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
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.FindOneMemberCallback;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONObject;

/**
 * Handler for hadesFindMember api method
 */
public class HadesFindMemberApiHandler extends BaseApiHandler implements
        ApiHandler {
    
    protected static Logger LOGGER = new Logger(HadesFindMemberApiHandler.class);
    
    /**
     * Resolves the callback registered under the request's cargo.
     */
    protected final MembershipModule module;
    /**
     * Each member this handler delivers is cached here under Member.class.
     */
    protected final ObjectCache objectCache;
    
    public HadesFindMemberApiHandler(final MembershipModule module,
            final ObjectCache objectCache) {
        super();
        this.module = module;
        this.objectCache = objectCache;
    }
    
    @Override
    public String getApiMethod() {
        return "hadesFindMember";
    }
    
    @Override
    public void handleFailure(final Api api, final ApiPayload payload) {
        final CallbackContext callbackContext = payload.getApiParams()
                .getCallbackContext();
        
        final FindOneMemberCallback callback = module
                .getCallbackByCargo(FindOneMemberCallback.class, payload
                        .getApiParams().getCargo());
        
        // Without a callback the result is dropped after logging.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            final ApiError apiError = payload.getApiError();
            // Keeps the server's error type and subtype when present. Otherwise a plain
            // GalnofenException is reported.
            if (apiError != null) {
                callback.onFindOneMember(
                        null,
                        callbackContext,
                        ExceptionManager.newException(apiError.getType(),
                                apiError.getSubtype(), GalnofenException.class));
            } else {
                callback.onFindOneMember(null, callbackContext,
                        ExceptionManager.newException(GalnofenException.class));
            }
        }
    }
    
    @Override
    public void handleResponse(final Api api, final ApiPayload payload) {
        final CallbackContext callbackContext = payload.getApiParams()
                .getCallbackContext();
        
        final FindOneMemberCallback callback = module
                .getCallbackByCargo(FindOneMemberCallback.class, payload
                        .getApiParams().getCargo());
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            try {
                // An empty JSONObject is passed as the default for a missing "member" value, so
                // what comes back in that case depends on MemberFactory, not on this handler.
                final Member member = MemberFactory.generateMember(payload
                        .getApiParams().getParamTraverse("member")
                        .asJSONObject(new JSONObject()));
                // Caching comes before the callback, so the cache already holds the member when
                // the caller receives it.
                objectCache.cache(Member.class, member);
                // This call is inside the try, so an exception the callback throws is caught below
                // and the callback is called again with a null member and an error.
                callback.onFindOneMember(member, callbackContext, null);
            } catch (final Exception e) {
                callback.onFindOneMember(
                        null,
                        callbackContext,
                        ExceptionManager.newException(GalnofenException.class, e));
            }
        }
    }
    
}
