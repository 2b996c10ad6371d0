/*
 * Registers the method name "membershipRequestFollowIdentities" and accepts calls on every
 * invocation channel. None of its handlers act on the request or send a reply. It implements
 * MethodHandler directly instead of extending the membership base class.
 */
package galnofen.android.membership.impl.method.handlers;

import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

public class MembershipRequestFollowIdentities implements MethodHandler {

    private static final Logger LOGGER = new Logger(MembershipRequestFollowIdentities.class);
    private final MembershipModule module ;

    public MembershipRequestFollowIdentities(MembershipModule module) {
        this.module = module;
    }

    @Override
    public String getMethod() {
        return "membershipRequestFollowIdentities";
    }

    @Override
    public void handleEventInvoke(String eventName, JSONObject params) {}

    @Override
    public void handleInvoke(JSONObject params) {}

    @Override
    public void handlePushInvoke(JSONObject params) {}

    @Override
    public void handleServerInvoke(JSONObject params) {}

    @Override
    public void handleWebInvoke(JSONObject json, String webViewId) {}

}
