/*
 * Reports the result of the "hadesChangeCommunityManager" call to the
 * ChangeCommunityManagerCallback found through the request's cargo. On success it loads the
 * community from local storage using that cargo, sets its manager id to the "managerId" request
 * parameter and hands the community back. On failure, or when any step of that throws, the
 * callback receives a null community and a GalnofenException. No callback means the result is only
 * logged.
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
import galnofen.android.membership.ChangeCommunityManagerCallback;
import galnofen.android.membership.Community;
import galnofen.android.membership.impl.CommunityFactory;

import org.json.JSONObject;

public class HadesChangeCommunityManagerApiHandler  extends BaseApiHandler implements ApiHandler {

    private static final Logger LOGGER = new Logger(HadesChangeCommunityManagerApiHandler.class);

    private final MembershipModule module;

    public HadesChangeCommunityManagerApiHandler(MembershipModule module) {
        this.module = module;
    }

    public String getApiMethod() {
        return "hadesChangeCommunityManager";
    }

    public void handleFailure(Api api, ApiPayload payload) {
        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();

        ChangeCommunityManagerCallback callback = module.getCallbackByCargo(
                ChangeCommunityManagerCallback.class, payload.getApiParams().getCargo());
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }
        // With an ApiError the exception takes the server error's type and subtype; without one a
        // plain GalnofenException is sent.
        ApiError apiError = payload.getApiError();
        if (apiError != null) {
            callback.onChangeCommunityManager(null, callbackContext, ExceptionManager.newException(apiError.getType(), apiError.getSubtype(), GalnofenException.class));
            return;
        }
        callback.onChangeCommunityManager(null, callbackContext, ExceptionManager.newException(GalnofenException.class));
    }


    public void handleResponse(Api api, ApiPayload payload) {
        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();

        ChangeCommunityManagerCallback callback = module.getCallbackByCargo(
                ChangeCommunityManagerCallback.class, payload.getApiParams().getCargo());
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        try {

            JSONObject cargo = payload.getApiParams().getCargo();

            // The community is read from storage through the cargo, not from the response body,
            // and the new manager id is the value sent in the request.
            Community community = module.getCommunityFromStorage(cargo);

            //update manager Id
            CommunityFactory.setManagerId(community, payload.getApiParams().getParamAsString("managerId"));

            // The callback receives the community changed in memory; this method does not write
            // the change back to the MembershipStore.
            callback.onChangeCommunityManager(community, callbackContext, null);
        }
        catch(Exception e) {
            // Any exception from loading the community or setting its manager ends here, with a
            // null community and the cause wrapped.
            callback.onChangeCommunityManager(null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }


    }
}
