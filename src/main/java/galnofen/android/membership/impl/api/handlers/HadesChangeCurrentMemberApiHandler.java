/*
 * Handles the "hadesChangeCurrentMember" call, which has no callback: success does nothing, and
 * failure only logs an exception built from the ApiError.
 */
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.GalnofenException;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.util.Logger;

public class HadesChangeCurrentMemberApiHandler extends BaseApiHandler {
    private static Logger LOGGER = new Logger(HadesChangeCurrentMemberApiHandler.class);


    /**
     * The name of the API
     */
    public static final String METHOD = "hadesChangeCurrentMember";

    /**
     * changeCurrentMember
     */
    @Override
    public void handleResponse(Api api, ApiPayload payload) {

    }

    /**
     * If building the exception fails, for example because the payload has no ApiError, that
     * exception is logged instead, so this method never throws.
     */
    @Override
    public void handleFailure(Api api, ApiPayload payload) {



        try {
            ApiError error = payload.getApiError();
            LOGGER.e(error.getException(GalnofenException.class));
        }
        catch(Exception e){
            LOGGER.e(e);
        }
    }

    @Override
    public String getApiMethod() {
        return METHOD;
    }
}
