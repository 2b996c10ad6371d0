/*
 * Turns the result of the "hadesAddCommunityMembers" call into one callback invocation. Both paths
 * use the request's cargo to look up the AddCommunityMembersCallback held by the MembershipModule,
 * and they stop with a log line if none is found. Success reports a null exception. Failure
 * reports an exception typed by the ApiError when one exists and a plain GalnofenException
 * otherwise. Nothing is stored locally.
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
import galnofen.android.membership.AddCommunityMembersCallback;

public class HadesAddCommunityMembersApiHandler extends BaseApiHandler implements ApiHandler {

    private static final Logger LOGGER = new Logger(HadesAddCommunityMembersApiHandler.class);

    private final MembershipModule module;

    public HadesAddCommunityMembersApiHandler(MembershipModule module) {
        this.module = module;
    }

    /**
     * Name of the API method whose results this handler deals with.
     */
    public String getApiMethod() {
        return "hadesAddCommunityMembers";
    }

    public void handleFailure(Api api, ApiPayload payload) {
        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();

        // The cargo sent with the request is the key for finding the callback the caller
        // registered.
        AddCommunityMembersCallback callback = module.getCallbackByCargo(
                AddCommunityMembersCallback.class, payload.getApiParams().getCargo());
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }
        ApiError apiError = payload.getApiError();
        // The exception carries the server error's type and subtype. Without an ApiError, a plain
        // GalnofenException is reported.
        if (apiError != null) {
            callback.onAddCommunityMembers(callbackContext,ExceptionManager.newException(apiError.getType(), apiError.getSubtype(), GalnofenException.class));
            return;
        }
        callback.onAddCommunityMembers(callbackContext, ExceptionManager.newException(GalnofenException.class));
    }


    public void handleResponse(Api api, ApiPayload payload) {
        CallbackContext callbackContext = payload.getApiParams().getCallbackContext();

        AddCommunityMembersCallback callback = module.getCallbackByCargo(
                AddCommunityMembersCallback.class, payload.getApiParams().getCargo());
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        // Success carries no data, only a null exception. If the callback itself throws, it is
        // called a second time with that exception wrapped.
        try {
            callback.onAddCommunityMembers(callbackContext,null);
        }
        catch(Exception e) {
            callback.onAddCommunityMembers(callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }


    }
}
