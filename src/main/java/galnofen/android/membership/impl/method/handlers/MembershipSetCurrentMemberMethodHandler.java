/*
 * Makes the member described by a request's "member" JSON object the current member. Every
 * invocation channel, web calls included, goes through handleInvoke, so the webViewId is ignored
 * and web views get no reply from this handler.
 */
package galnofen.android.membership.impl.method.handlers;

import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONObject;

public class MembershipSetCurrentMemberMethodHandler implements MethodHandler {

    private static Logger LOGGER = new Logger(MembershipSetCurrentMemberMethodHandler.class);
    private final MembershipModule module;

    public MembershipSetCurrentMemberMethodHandler(MembershipModule module) {
        this.module = module;
    }

    @Override
    public String getMethod() {
        return "membershipSetCurrentMember";
    }

    @Override
    public void handleEventInvoke(String eventName, JSONObject params) {
        handleInvoke(params);
    }

    @Override
    public void handleInvoke(JSONObject params) {
        JSONObject jsonMember = JsonHelper.traverse(params, "member").asJSONObject();
        // When no member object is found, jsonMember is null and the request is dropped without
        // any log entry.
        if (jsonMember != null) {
            try {
                // Passes true to setInvokeAllCallbacks, where the other membership handlers pass
                // false. Any exception from building the member or running the command is only
                // logged.
                MemberFactory.generateMember(jsonMember).asCurrent().setInvokeAllCallbacks(true).execute();
            } catch (Exception e) {
                LOGGER.w(e);
            }
        }
    }

    @Override
    public void handlePushInvoke(JSONObject params) {
        handleInvoke(params);
    }

    @Override
    public void handleServerInvoke(JSONObject params) {
        handleInvoke(params);
    }

    @Override
    public void handleWebInvoke(JSONObject params, String webViewId) {
        handleInvoke(params);
    }

}
