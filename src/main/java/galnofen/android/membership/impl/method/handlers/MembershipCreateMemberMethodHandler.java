/*
 * Creates a member from a JSON request that holds a "name" string and an "identity" object, using
 * Members.create with a MemberProfile built from the name. Requests that come without a web view
 * fire the command and discard its outcome. Web requests get the created member, or the failure,
 * sent back through hmiCallback.jsCallback with the original params. On both paths, any exception
 * thrown while validating, parsing or starting the command is logged as a warning.
 */
package galnofen.android.membership.impl.method.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.CreateMemberCallback;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MemberProfile;
import galnofen.android.membership.Members;

import org.json.JSONObject;

public class MembershipCreateMemberMethodHandler extends MembershipMethodHandler implements MethodHandler {

    public MembershipCreateMemberMethodHandler(MembershipModule module, SerializerManager serializerManager, HmiCallback hmiCallback) {
        super(module, serializerManager, hmiCallback);
    }

    @Override
    public String getMethod() {
        return "membershipCreateMember";
    }

    @Override
    public void handleInvoke(JSONObject params) {
        try {
            // Both keys are checked before they are read. Any failure from the checks or the reads
            // ends in the catch below, which on this path only logs it.
            validation.assertJsonNotNullAndKeyExists(params, "name");
            validation.assertJsonNotNullAndKeyExists(params, "identity");
            String name = params.getString("name");
            Identity identity = deserializeIdentity(params.getJSONObject("identity"));
            CallbackContext callbackContext = deserializeCallbackContext(params.optJSONObject(CallbackContext.CARGO_KEY));
            // The empty callback throws the result away, because this path has no web view to
            // answer.
            Members.create(identity, new MemberProfile(name)).setCallbackContext(callbackContext).setInvokeAllCallbacks(false).setCallback(new CreateMemberCallback() {
                @Override
                public void onCreateMember(Member member, CallbackContext callbackContext, GalnofenException exception) {}
            }).execute();
        } catch (Exception e) {
            LOGGER.w(e);
        }
    }

    @Override
    public void handleWebInvoke(final JSONObject params, final String webViewId) {
        // Deserialized outside the try so the catch can return the same callback context with the
        // error. A request without the cargo key gets a fresh empty CallbackContext.
        CallbackContext callbackContext = deserializeCallbackContext(params.optJSONObject(CallbackContext.CARGO_KEY));
        try {
            validation.assertJsonNotNullAndKeyExists(params, "name");
            validation.assertJsonNotNullAndKeyExists(params, "identity");
            String name = params.getString("name");
            Identity identity = deserializeIdentity(params.getJSONObject("identity"));
            Members.create(identity, new MemberProfile(name)).setCallbackContext(callbackContext).setInvokeAllCallbacks(false).setCallback(new CreateMemberCallback() {
                @Override
                public void onCreateMember(Member member, CallbackContext callbackContext, GalnofenException exception) {
                    hmiCallback.jsCallback(webViewId, serializerManager, params, member, callbackContext, exception);
                }
            }).execute();
        } catch (Exception e) {
            LOGGER.w(e);
            // The caught exception is turned into a GalnofenException and sent with a null member,
            // so the web side still gets a reply when the command never started.
            hmiCallback.jsCallback(webViewId, serializerManager, params, null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }
    }

}
