/*
 * Routes results of the hadesLinkIdentity call to the caller's LinkIdentityCallback, found through
 * the request cargo by the shared MembershipModule. Neither path reads or changes local membership
 * state. A failure becomes a GalnofenException built from the ApiError when there is one, and a
 * success notifies the callback with a null exception.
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
import galnofen.android.membership.LinkIdentityCallback;

public class HadesLinkIdentityApiHandler extends BaseApiHandler implements ApiHandler {
	
	private static final Logger LOGGER = new Logger(HadesLinkIdentityApiHandler.class);
	
	/**
	 * Used only to look up the callback registered under the request cargo.
	 */
	private final MembershipModule module;
	
	public HadesLinkIdentityApiHandler(MembershipModule module) {
		this.module = module;
	}

	@Override
	public String getApiMethod() {
		return "hadesLinkIdentity";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		LinkIdentityCallback callback = module.getCallbackByCargo(LinkIdentityCallback.class, payload.getApiParams().getCargo());
		
		// Without a callback the failure is logged and dropped, so the caller gets no result.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key ");
            return;
        }

        ApiError err = payload.getApiError();
        // A server error passes its type and subtype into the exception. A failure without an
        // ApiError yields a plain GalnofenException.
        if (err != null) {
            callback.onLinkIdentity(
                    callbackContext,
                    ExceptionManager.newException(
                            err.getType(),
                            err.getSubtype(),
                            GalnofenException.class));
        } else {
            callback.onLinkIdentity(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		LinkIdentityCallback callback = module.getCallbackByCargo(LinkIdentityCallback.class, payload.getApiParams().getCargo());
		// A missing callback on success is likewise only logged.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // If the callback throws while handling success, it is called again with that exception
        // wrapped in a GalnofenException.
        try {
            callback.onLinkIdentity(callbackContext, null);
        } catch (Exception e) {
            callback.onLinkIdentity(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class, e));
        }
	}

}
