/*
 * Completes the hadesSetProfile call for the caller's UpdateMemberProfileCallback, found through
 * the request cargo. On success the profile and member id are read back from the call's own
 * parameters. Only when that id matches the current member is the profile applied locally and the
 * member reported to the module's regulator. Failures map the ApiError, if any, to a
 * GalnofenException.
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
import galnofen.android.membership.MemberProfile;
import galnofen.android.membership.Members;
import galnofen.android.membership.UpdateMemberProfileCallback;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONObject;

public class HadesSetProfileApiHandler extends BaseApiHandler {

	private static final Logger LOGGER = new Logger(HadesSetProfileApiHandler.class);
	
	/**
	 * Supplies the callback lookup and the member regulator.
	 */
	private final MembershipModule module;
	
	public HadesSetProfileApiHandler(MembershipModule module) {
		this.module = module;
	}
	
	@Override
	public String getApiMethod() {
		return "hadesSetProfile";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		UpdateMemberProfileCallback callback = module.getCallbackByCargo(UpdateMemberProfileCallback.class, payload.getApiParams().getCargo());
		// Without a callback the failure is only logged.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // A server error keeps its type and subtype in the exception. Without an ApiError a plain
        // GalnofenException is sent.
        ApiError err = payload.getApiError();
        if (err != null) {
            callback.onUpdateMemberProfile(
                    callbackContext,
                    ExceptionManager.newException(
                            err.getType(),
                            err.getSubtype(),
                            GalnofenException.class));
        } else {
            callback.onUpdateMemberProfile(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		CallbackContext callbackContext = payload.getApiParams().getCallbackContext();
		UpdateMemberProfileCallback callback = module.getCallbackByCargo(UpdateMemberProfileCallback.class, payload.getApiParams().getCargo());
		// A missing callback on success stops before any local update.
		if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        try {
            // The new profile is parsed from the request's "profile" parameter, with an empty
            // JSONObject passed to asJSONObject.
            MemberProfile p = MemberFactory.generateProfile(payload.getApiParams().getParamTraverse("profile").asJSONObject(new JSONObject()));
            String memberId = payload.getApiParams().getParamTraverse("memberId").asString();
            // Profiles of other members are not cached here. A null current member skips the
            // update. A null memberId never matches, because equals returns false for null.
            if (Members.getCurrent() != null && Members.getCurrent().getMemberId().equals(memberId)) {
                MemberFactory.setProfile(Members.getCurrent(), p);
                // Reporting follows setProfile, so whatever the regulator does sees the updated
                // profile.
                module.getMemberRegulator().report(Members.getCurrent());
            }

            // The caller is told of success whether or not the current member was updated.
            callback.onUpdateMemberProfile(callbackContext, null);
        } catch (Exception e) {
            // Also catches a throw from the success callback, which is then called again with the
            // error.
            callback.onUpdateMemberProfile(
                    callbackContext,
                    ExceptionManager.newException(GalnofenException.class, e));
        }
	}
}
