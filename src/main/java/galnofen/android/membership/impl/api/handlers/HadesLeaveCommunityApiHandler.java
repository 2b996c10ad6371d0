/*
 * Finishes the hadesLeaveCommunity call once the API layer reports a result for the method name
 * returned by getApiMethod. Both paths first look up the caller's LeaveCommunityCallback through
 * the request cargo. A failure is turned into a GalnofenException. A success first removes the
 * locally stored relationship between the stored member and community, then notifies the caller,
 * so local state is updated before the caller hears of the result.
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
import galnofen.android.membership.LeaveCommunityCallback;
import galnofen.android.membership.Member;

import org.json.JSONObject;

/**
 * Completes a hadesLeaveCommunity call. It finds the caller's callback through the request cargo
 * and hands it either null on success or a GalnofenException.
 */
public class HadesLeaveCommunityApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger LOGGER = new Logger(HadesLeaveCommunityApiHandler.class);
	
	/**
	 * Shared module that resolves callbacks, stored members and stored communities from the cargo
	 * and owns the membership store.
	 */
	private final MembershipModule module;
	
	public HadesLeaveCommunityApiHandler(MembershipModule module) {
		this.module = module;
	}
	
	@Override
	public String getApiMethod() {
		return "hadesLeaveCommunity";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		LeaveCommunityCallback callback = module.getCallbackByCargo(LeaveCommunityCallback.class, payload.getApiParams().getCargo());
		// With no callback registered for this cargo, the failure is only logged and no caller is
		// notified.
		if (callback == null) {
		    LOGGER.e("cannot retrieve callback from cargo key");
		    return;
		}

        ApiError err = payload.getApiError();
        // A server error passes its type and subtype into the exception. A failure without an
        // ApiError yields a plain GalnofenException.
        if (err != null) {
            callback.onLeaveCommunity(callbackContext,
                    ExceptionManager.newException(
                            err.getType(),
                            err.getSubtype(),
                            GalnofenException.class));
        } else {
            callback.onLeaveCommunity(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		LeaveCommunityCallback callback = module.getCallbackByCargo(LeaveCommunityCallback.class, payload.getApiParams().getCargo());
		// As in handleFailure, a missing callback ends the call after a log line, and the local
		// relationship is not removed.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // Any exception from the lookups, the store or the callback itself is caught and sent to
        // the same callback wrapped in a GalnofenException, so a callback that throws on success
        // is called a second time with an error.
        try {
            JSONObject cargo = payload.getApiParams().getCargo();
            Community c = module.getCommunityFromStorage(cargo);
            Member m = module.getMemberFromStorage(cargo);
            
            // A null member or community from storage makes this dereference throw into the catch,
            // and the relationship stays in the store.
            module.getMembershipStore().removeCommunityRelationship(m.getMemberId(), c.getCommunityId());
            
            // A null exception signals success.
            callback.onLeaveCommunity(callbackContext, null);
        } catch (Exception e) {
            callback.onLeaveCommunity(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class, e));
        }
	}
}
