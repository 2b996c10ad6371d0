/*
 * Finds a member matching the given identity, or creates one with the given name, on request from
 * a web view. The request needs a "name" string and an "identity" object. Both are validated,
 * deserialized and passed to Members.findOrCreate. The found or created member, or the error, goes
 * back through hmiCallback.jsCallback with the original params. Other invocation channels do
 * nothing.
 */
package galnofen.android.membership.impl.method.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.FindOrCreateMemberCallback;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MemberProfile;
import galnofen.android.membership.Members;

import org.json.JSONObject;

public class MembershipFindOrCreateMemberMethodHandler extends MembershipMethodHandler implements MethodHandler {

    public MembershipFindOrCreateMemberMethodHandler(MembershipModule module, SerializerManager serializerManager, HmiCallback hmiCallback) {
        super(module, serializerManager, hmiCallback);
    }

    @Override
    public String getMethod() {
        return "membershipFindOrCreateMember";
    }

    @Override
    public void handleInvoke(JSONObject params) {
        // Do nothing
    }

    @Override
    public void handleWebInvoke(final JSONObject params, final String webViewId) {
        // Built before the try so the catch can echo the same callback context in its error reply.
        CallbackContext callbackContext = deserializeCallbackContext(params.optJSONObject(CallbackContext.CARGO_KEY));
        try {
            validation.assertJsonNotNullAndKeyExists(params, "name");
            validation.assertJsonNotNullAndKeyExists(params, "identity");
            String name = params.getString("name");
            Identity identity = deserializeIdentity(params.getJSONObject("identity"));
            Members.findOrCreate(identity, new MemberProfile(name)).setCallbackContext(callbackContext).setInvokeAllCallbacks(false).setCallback(new FindOrCreateMemberCallback() {
                @Override
                public void onFindOrCreateMember(Member member, boolean isNew, CallbackContext callbackContext, GalnofenException exception) {
                    hmiCallback.jsCallback(webViewId, serializerManager, params, member, callbackContext, exception);
                }
            }).execute();
        } catch (Exception e) {
            // A null member and the wrapped exception are sent, so the caller hears back even when
            // validation or parsing fails.
            LOGGER.w(e);
            hmiCallback.jsCallback(webViewId, serializerManager, params, null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }
    }

}
