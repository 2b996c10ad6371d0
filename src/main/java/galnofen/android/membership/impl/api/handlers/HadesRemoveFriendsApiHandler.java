/*
 * Reports results of the hadesRemoveFriends call to the RemoveFriendsCallback found through the
 * request cargo. A failure asks the ApiError to build a GalnofenException. A success passes a null
 * exception without changing any local state.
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
import galnofen.android.membership.RemoveFriendsCallback;

public class HadesRemoveFriendsApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger LOGGER = new Logger(HadesRemoveFriendsApiHandler.class);
	
	private final MembershipModule module;
	
	public HadesRemoveFriendsApiHandler(MembershipModule module) {
		this.module = module;
	}

	@Override
	public String getApiMethod() {
		return "hadesRemoveFriends";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		RemoveFriendsCallback callback = module.getCallbackByCargo(RemoveFriendsCallback.class, payload.getApiParams().getCargo());
		// With no callback for the cargo, the failure is only logged.
		if (callback == null) {
			LOGGER.e("cannot retrieve callback from cargo key" );
			return;
		}
		
		// If there is no ApiError, or building its exception throws, the catch sends a plain
		// GalnofenException without a cause.
		try {
			callback.onRemoveFriends(callbackContext, payload.getApiError().getException(GalnofenException.class) );
		} catch(Exception e) {
			callback.onRemoveFriends(callbackContext, ExceptionManager.newException(GalnofenException.class));
		}
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		RemoveFriendsCallback callback = module.getCallbackByCargo(RemoveFriendsCallback.class, payload.getApiParams().getCargo());
		// A missing callback on success is only logged.
		if (callback == null) {
			LOGGER.e("cannot retrieve callback from cargo key");
			return;
		}

		// An exception thrown by the callback on success leads to a second call carrying that
		// exception wrapped in a GalnofenException.
		try {
			callback.onRemoveFriends(callbackContext, null);
		} catch (Exception e) {
			callback.onRemoveFriends(callbackContext, ExceptionManager.newException(GalnofenException.class, e));
		}
	}
}
