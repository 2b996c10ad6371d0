/*
 * Completes the hadesSetCommunityProfile call for the caller's UpdateCommunityProfileCallback,
 * found through the request cargo. On success the new profile is built from the call's own
 * "profile" parameter, not from any response data, and set on the stored community, which is then
 * handed to the callback. Every failure, whether from the server or local, reaches the callback
 * with a null community and a GalnofenException.
 */
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Community;
import galnofen.android.membership.CommunityProfile;
import galnofen.android.membership.UpdateCommunityProfileCallback;
import galnofen.android.membership.impl.CommunityFactory;

import org.json.JSONObject;

public class HadesSetCommunityProfileApiHandler extends BaseApiHandler {

	private static final Logger LOGGER = new Logger(HadesSetCommunityProfileApiHandler.class);
	
	/**
	 * Supplies the callback and the stored community for the cargo.
	 */
	private final MembershipModule module;
	
	public HadesSetCommunityProfileApiHandler(MembershipModule module) {
		this.module = module;
	}
	
	@Override
	public String getApiMethod() {
		return "hadesSetCommunityProfile";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		UpdateCommunityProfileCallback callback = module.getCallbackByCargo(UpdateCommunityProfileCallback.class, payload.getApiParams().getCargo());
		// Without a callback the failure is only logged.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        ApiError err = payload.getApiError();
        // A server error passes its type and subtype into the exception, and a failure without an
        // ApiError yields a plain one. Both cases pass a null community.
        if (err != null) {
            callback.onUpdateCommunityProfile(
                    null,
                    callbackContext,
                    ExceptionManager.newException(
                            err.getType(),
                            err.getSubtype(),
                            GalnofenException.class));
        } else {
            callback.onUpdateCommunityProfile(
                    null,
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		UpdateCommunityProfileCallback callback = module.getCallbackByCargo(UpdateCommunityProfileCallback.class, payload.getApiParams().getCargo());
		// A missing callback on success ends the call before the profile is applied.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        try {
            // The profile comes from the request parameters, with an empty JSONObject passed to
            // asJSONObject for the read.
            CommunityProfile p = CommunityFactory.generateProfile(payload.getApiParams().getParamTraverse("profile").asJSONObject(new JSONObject()));
            JSONObject cargo = payload.getApiParams().getCargo();
            // A null community from storage makes setProfile or a later step throw into the catch,
            // and the callback then gets a null community.
            Community c = module.getCommunityFromStorage(cargo);
            // The stored community object itself is changed, so other code holding that instance
            // sees the new profile.
            CommunityFactory.setProfile(c, p);
            callback.onUpdateCommunityProfile(c, callbackContext, null);
        } catch (Exception e) {
            // Also reached if the success callback throws, so the callback can be called twice.
            callback.onUpdateCommunityProfile(null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }
	}
}
