package galnofen.android.impl.method;

import org.json.JSONObject;

/**
 * Runs one named method when it is invoked: by the SDK itself (MethodRouter), an event, a push, the
 * server, or a web page.
 */
public interface MethodHandler {

    String getMethod();

    void handleInvoke(JSONObject params);

    void handleEventInvoke(String eventName, JSONObject params);

    void handlePushInvoke(JSONObject params);

    void handleServerInvoke(JSONObject params);

    void handleWebInvoke(JSONObject params, String webViewId);
}
