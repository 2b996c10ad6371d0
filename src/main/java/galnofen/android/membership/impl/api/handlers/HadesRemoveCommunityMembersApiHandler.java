/*
 * Handles results of the hadesRemoveCommunityMembers call by notifying the
 * RemoveCommunityMembersCallback registered under the request cargo. On failure the ApiError
 * builds the exception itself through getException, instead of passing its type and subtype to
 * ExceptionManager. On success no local storage is updated and the callback gets a null exception.
 */
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.RemoveCommunityMembersCallback;

public class HadesRemoveCommunityMembersApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger LOGGER = new Logger(HadesRemoveCommunityMembersApiHandler.class);
	
	private final MembershipModule module;
	
	public HadesRemoveCommunityMembersApiHandler(MembershipModule module) {
		this.module = module;
	}
	
	@Override
	public String getApiMethod() {
		return "hadesRemoveCommunityMembers";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		RemoveCommunityMembersCallback callback = module.getCallbackByCargo(RemoveCommunityMembersCallback.class, payload.getApiParams().getCargo());
		// Without a callback the outcome is logged and dropped.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // The ApiError builds its own exception here. If there is no ApiError, or building the
        // exception throws, the catch sends a plain GalnofenException without a cause.
        try {
            callback.onRemoveCommunityMembers(callbackContext,
                    payload.getApiError().getException(GalnofenException.class));
        } catch (Exception e) {
            callback.onRemoveCommunityMembers(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		RemoveCommunityMembersCallback callback = module.getCallbackByCargo(RemoveCommunityMembersCallback.class, payload.getApiParams().getCargo());
		// A missing callback on success is only logged.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // If the callback throws on success, it is called a second time with the exception wrapped
        // in a GalnofenException.
        try {
            callback.onRemoveCommunityMembers(callbackContext, null);
        } catch (Exception e) {
            callback.onRemoveCommunityMembers(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class, e));
        }
	}
}
