/*
 * Delivers the reply to a find-one-community call as a single Community to the
 * FindOneCommunityCallback that the membership module holds for the request's cargo. Unlike the
 * command-based handlers, it takes the callback straight from the module and the callback context
 * from the request parameters. A successful reply's "community" parameter is turned into a
 * Community by CommunityFactory and cached before delivery. Errors are delivered with a null
 * community.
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
import galnofen.android.membership.impl.CommunityFactory;
import galnofen.android.membership.impl.FindOneCommunityCallback;

import org.json.JSONObject;

public class HadesFindCommunityApiHandler extends BaseApiHandler implements
        ApiHandler {

    protected static Logger LOGGER = new Logger(
            HadesFindCommunityApiHandler.class);

    protected final MembershipModule module;
    protected final ObjectCache objectCache;

    public HadesFindCommunityApiHandler(MembershipModule module,
            ObjectCache objectCache) {
        this.module = module;
        this.objectCache = objectCache;
    }

    @Override
    public String getApiMethod() {
        return "hadesFindCommunity";
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        FindOneCommunityCallback callback = module.getCallbackByCargo(
                FindOneCommunityCallback.class, payload.getApiParams()
                        .getCargo());
        CallbackContext callbackContext = payload.getApiParams()
                .getCallbackContext();

        // A cargo with no matching callback leaves the result without a recipient, so it is logged
        // and dropped.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        ApiError apiError = payload.getApiError();

        // An ApiError's type and subtype are carried into the exception; otherwise a plain
        // GalnofenException is reported.
        if (apiError != null) {
            callback.onFindOneCommunity(
                    null,
                    callbackContext,
                    ExceptionManager.newException(apiError.getType(),
                            apiError.getSubtype(), GalnofenException.class));
        } else {
            callback.onFindOneCommunity(null, callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        FindOneCommunityCallback callback = module.getCallbackByCargo(
                FindOneCommunityCallback.class, payload.getApiParams()
                        .getCargo());
        CallbackContext callbackContext = payload.getApiParams()
                .getCallbackContext();

        // The same cargo lookup as in handleFailure; a successful reply with no matching callback
        // is dropped too.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // Parsing and caching share one try, so a community that fails to build is never cached
        // and the callback gets only the wrapped exception.
        try {
            Community community = CommunityFactory.generateCommunity(payload
                    .getApiParams()
                    .getParamTraverse("community")
                    .asJSONObject(new JSONObject()));
            // The cache write completes before the callback runs; if it throws, the catch below
            // reports a failure instead.
            objectCache.cache(Community.class, community);
            callback.onFindOneCommunity(community, callbackContext, null);

        } catch (Exception e) {
            // Any exception in building or caching, including a JSON error, arrives as a
            // GalnofenException wrapping it.
            callback.onFindOneCommunity(null, callbackContext, ExceptionManager
                    .newException(GalnofenException.class, e));
        }
    }

}
