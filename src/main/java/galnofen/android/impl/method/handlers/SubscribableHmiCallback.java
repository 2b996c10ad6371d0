package galnofen.android.impl.method.handlers;

import galnofen.android.Callback;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.method.MethodHandler;

import org.json.JSONObject;

/**
 * A method a web view's script invokes to subscribe to a callback: the callback made for the web view
 * joins the default channel, so every later call of its kind reaches the page. Other sources have no
 * page to answer and are ignored.
 */
public abstract class SubscribableHmiCallback<T extends Callback> implements MethodHandler {

    private final CallbackCenter callbackCenter;
    private final String methodName;

    protected SubscribableHmiCallback(CallbackCenter callbackCenter, String methodName) {
        this.callbackCenter = callbackCenter;
        this.methodName = methodName;
    }

    protected abstract T getCallback(String webViewId, JSONObject params);

    @Override
    public String getMethod() {
        return methodName;
    }

    @Override
    public void handleInvoke(JSONObject params) {}

    @Override
    public void handleEventInvoke(String eventName, JSONObject params) {}

    @Override
    public void handlePushInvoke(JSONObject params) {}

    @Override
    public void handleServerInvoke(JSONObject params) {}

    @Override
    public void handleWebInvoke(JSONObject params, String webViewId) {
        callbackCenter.addCallbackToDefaultChannel(getCallback(webViewId, params));
    }
}
