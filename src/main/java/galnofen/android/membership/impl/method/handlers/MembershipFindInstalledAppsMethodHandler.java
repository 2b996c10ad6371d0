/*
 * Answers a web view's request for the installed apps of a member, given as the "member" JSON
 * object. The member is deserialized, its findInstalledApps command is run, and the resulting app
 * list or error is returned through hmiCallback.jsCallback. The reply carries the request's params
 * and callback context. Non-web invocations do nothing here.
 */
package galnofen.android.membership.impl.method.handlers;

import java.util.ArrayList;

import galnofen.android.App;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.FindInstalledAppsCallback;
import galnofen.android.membership.FindInstalledAppsCommand;
import galnofen.android.membership.Member;

import org.json.JSONObject;

public class MembershipFindInstalledAppsMethodHandler extends MembershipMethodHandler implements MethodHandler {

    /**
     * This static field hides the inherited LOGGER, so the warnings below are tagged with this
     * class instead of the base class.
     */
    private static final Logger LOGGER = new Logger(MembershipFindInstalledAppsMethodHandler.class);

    public MembershipFindInstalledAppsMethodHandler(MembershipModule module, SerializerManager serializerManager, HmiCallback hmiCallback) {
        super(module, serializerManager, hmiCallback);
    }

    @Override
    public String getMethod() {
        return "membershipFindInstalledApps";
    }

    @Override
    public void handleInvoke(JSONObject params) {}

    @Override
    public void handleWebInvoke(final JSONObject params, final String webViewId) {
        // Read before the try so the error reply in the catch carries the same callback context.
        CallbackContext callbackContext = deserializeCallbackContext(params.optJSONObject(CallbackContext.CARGO_KEY));
        try {
            JSONObject memberJson = params.optJSONObject("member");
            Member member = memberJson != null ? deserializeMember(memberJson) : null;
            member.findInstalledApps().setCallbackContext(callbackContext).setInvokeAllCallbacks(false).setCallback(new FindInstalledAppsCallback() {

                @Override
                public void onFindInstalledApps(ArrayList<App> apps, FindInstalledAppsCommand findInstalledAppsCommand,
                                                CallbackContext callbackContext, GalnofenException exception) {
                    // Only the app list is forwarded; the FindInstalledAppsCommand handed to the
                    // callback is not passed on to the web view.
                    hmiCallback.jsCallback(webViewId, serializerManager, params, apps, callbackContext, exception);
                }
            }).execute();
        } catch (Exception e) {
            // Any failure before execute returns, including deserializing the member, is wrapped
            // as a GalnofenException and reported with a null result.
            LOGGER.w(e);
            hmiCallback.jsCallback(webViewId, serializerManager, params, null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }
    }

}
