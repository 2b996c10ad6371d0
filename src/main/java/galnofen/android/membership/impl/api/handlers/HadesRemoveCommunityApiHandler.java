/*
 * Completes the hadesRemoveCommunity call for the caller's RemoveCommunityCallback, looked up
 * through the request cargo. Failures map the ApiError, if any, to a GalnofenException. On success
 * the stored relationship between the module's current member and the community named by the cargo
 * is removed before the callback is told, and any error in that step reaches the callback instead.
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
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Community;
import galnofen.android.membership.RemoveCommunityCallback;

import org.json.JSONObject;

public class HadesRemoveCommunityApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger LOGGER = new Logger(HadesRemoveCommunityApiHandler.class);
	
	/**
	 * Source of the callback, the stored community, the current member and the membership store.
	 */
	private final MembershipModule module;
	
	public HadesRemoveCommunityApiHandler(MembershipModule module) {
		this.module = module;
	}
	
	@Override
	public String getApiMethod() {
		return "hadesRemoveCommunity";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		RemoveCommunityCallback callback = module.getCallbackByCargo(RemoveCommunityCallback.class, payload.getApiParams().getCargo());
		// If no callback matches the cargo, the failure is only logged.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        ApiError err = payload.getApiError();
        // A server error passes its type and subtype into the exception. A failure without an
        // ApiError yields a plain GalnofenException.
        if (err != null) {
            callback.onRemoveCommunity(callbackContext,
                    ExceptionManager.newException(
                            err.getType(),
                            err.getSubtype(),
                            GalnofenException.class));
        } else {
            callback.onRemoveCommunity(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		RemoveCommunityCallback callback = module.getCallbackByCargo(RemoveCommunityCallback.class, payload.getApiParams().getCargo());
		// A missing callback stops the success path before the store is touched.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        try {
            JSONObject cargo = payload.getApiParams().getCargo();
            Community c = module.getCommunityFromStorage(cargo);
            // The member side of the removed relationship is the module's current member, not a
            // member read from the cargo. A null current member or community throws here into the
            // catch, leaving the store unchanged.
            module.getMembershipStore().removeCommunityRelationship(module.getCurrentMember().getMemberId(), c.getCommunityId());
            // Called with a null exception only after the removal has succeeded.
            callback.onRemoveCommunity(callbackContext, null);
        } catch (Exception e) {
            callback.onRemoveCommunity(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class, e));
        }
	}
}
