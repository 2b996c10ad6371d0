/*
 * Handles the hadesFindOrCreateMember reply, which returns a member plus an isNew flag. The
 * callback comes from the membership module by the request's cargo, and the context comes from the
 * request params. A member the server reports as new is upserted into the membership store before
 * the callback runs; an existing member is not written. Failures reach the callback as a null
 * member, false and a GalnofenException.
 */
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiParams;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.FindOrCreateMemberCallback;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONObject;

/**
 * Handler for hadesFindOrCreateMember api method
 */
public class HadesFindOrCreateMemberApiHandler extends BaseApiHandler
        implements ApiHandler {
    
    private static Logger LOGGER = new Logger(HadesFindOrCreateMemberApiHandler.class);
    /**
     * Used both to find the callback by cargo and to reach the membership store.
     */
    private MembershipModule module;
    
    public HadesFindOrCreateMemberApiHandler(final MembershipModule module) {
        super();
        this.module = module;
    }
    
    @Override
    public String getApiMethod() {
        return "hadesFindOrCreateMember";
    }
    
    @Override
    public void handleFailure(final Api api, final ApiPayload payload) {
        final CallbackContext callbackContext = payload.getApiParams()
                .getCallbackContext();
        final FindOrCreateMemberCallback callback = this.module
                .getCallbackByCargo(FindOrCreateMemberCallback.class, payload
                        .getApiParams().getCargo());
        // Without a callback the failure is only logged.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            final ApiError apiError = payload.getApiError();
            // Keeps the server's error type and subtype when present; otherwise a plain
            // GalnofenException is reported. The isNew argument is false in both cases.
            if (apiError != null) {
                callback.onFindOrCreateMember(
                        null,
                        false,
                        callbackContext,
                        ExceptionManager.newException(apiError.getType(),
                                apiError.getSubtype(), GalnofenException.class));
            } else {
                callback.onFindOrCreateMember(null, false, callbackContext,
                        ExceptionManager.newException(GalnofenException.class));
            }
        }
    }
    
    @Override
    public void handleResponse(final Api api, final ApiPayload payload) {
        final CallbackContext callbackContext = payload.getApiParams()
                .getCallbackContext();
        final FindOrCreateMemberCallback callback = this.module
                .getCallbackByCargo(FindOrCreateMemberCallback.class, payload
                        .getApiParams().getCargo());
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            // Final locals assigned inside the try; the return in the catch is what lets the
            // compiler accept their use after the try.
            final Member member;
            final boolean isNew;
            try {
                ApiParams params = payload.getApiParams();
                
                // An empty JSONObject is the default passed for a missing "member" value.
                member = MemberFactory.generateMember(params
                        .getParamTraverse("member")
                        .asJSONObject(new JSONObject()));
                // Defaults to false, so a reply without "isNew" is treated as an existing member
                // and is not written to the store.
                isNew = params.getParamTraverse("isNew")
                        .asBoolean(false);
                
                // For example, with isNew true the member is upserted and the callback then
                // receives it with true; with false the store is not touched.
                if (isNew) {
                    // save the new member in the membership store
                    this.module.getMembershipStore().upsertMember(member);
                }
            } catch (Exception e) {
                // Only parsing and store failures reach here; the callback runs outside the try.
                callback.onFindOrCreateMember(null, false, callbackContext,
                        ExceptionManager.newException(GalnofenException.class, e));
                // The return stops the success call below from also running.
                return;
            }
            
            // Runs only when parsing and any store write succeeded.
            callback.onFindOrCreateMember(member, isNew, callbackContext,
                    null);
        }
    }
    
}
