/*
 * Routes results of the hadesUnlinkIdentity call to the UnlinkIdentityCallback found through the
 * request cargo. A failure becomes a GalnofenException carrying the ApiError's type and subtype
 * when one exists. A success notifies with a null exception and changes no local state. Unlike the
 * other handlers shown, an exception thrown by the success callback is only logged.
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
import galnofen.android.membership.UnlinkIdentityCallback;

public class HadesUnlinkIdentityApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger LOGGER = new Logger(HadesUnlinkIdentityApiHandler.class);
	
	/**
	 * Used only to find the callback registered for the cargo.
	 */
	private final MembershipModule module;
	
	public HadesUnlinkIdentityApiHandler(MembershipModule module) {
		this.module = module;
	}
	
	@Override
	public String getApiMethod() {
		return "hadesUnlinkIdentity";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		UnlinkIdentityCallback callback = module.getCallbackByCargo(UnlinkIdentityCallback.class, payload.getApiParams().getCargo());
		// Without a callback the failure is logged and no caller is notified.
		if (callback == null) {
		    LOGGER.e("cannot retrieve callback from cargo key");
		    return;
		}

        ApiError err = payload.getApiError();
        // A server error passes its type and subtype into the exception. A failure without an
        // ApiError yields a plain GalnofenException.
        if (err != null) {
            callback.onUnlinkIdentity(
                    callbackContext,
                    ExceptionManager.newException(
                            err.getType(),
                            err.getSubtype(),
                            GalnofenException.class));
        } else {
            callback.onUnlinkIdentity(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		UnlinkIdentityCallback callback = module.getCallbackByCargo(UnlinkIdentityCallback.class, payload.getApiParams().getCargo());
		// A missing callback on success is only logged.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // If the callback throws here, the exception is logged as a warning and the callback is
        // not called a second time.
        try {
            callback.onUnlinkIdentity(callbackContext, null);
        } catch (Exception e) {
            LOGGER.w(e);
        }
	}

}
