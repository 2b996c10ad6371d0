/*
 * Replies to a web view with the module's current member and passes the request object along to
 * hmiCallback.jsCallback. This overload carries no callback context or exception. Other invocation
 * channels do nothing.
 */
package galnofen.android.membership.impl.method.handlers;

import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.serializer.SerializerManager;

import org.json.JSONObject;

public class MembershipGetCurrentMemberMethodHandler extends MembershipMethodHandler implements MethodHandler {

    public MembershipGetCurrentMemberMethodHandler(MembershipModule module, SerializerManager serializerManager, HmiCallback hmiCallback) {
        super(module, serializerManager, hmiCallback);
    }

    @Override
    public String getMethod() {
        return "membershipGetCurrentMember";
    }

    @Override
    public void handleInvoke(JSONObject params) {}

    @Override
    public void handleWebInvoke(JSONObject object, String webViewId) {
        try {
            hmiCallback.jsCallback(webViewId, serializerManager, object, module.getCurrentMember());
        } catch (Exception e) {
            // A failure here is only logged; no reply goes to the web view.
            LOGGER.w(e);
        }
    }

}
