package galnofen.android.impl.method;

import org.json.JSONObject;

/**
 * Handles one method by name, invoked locally, by an event, a push, the server or a web view's script.
 */
public interface MethodHandler {

    String getMethod();

    void handleInvoke(JSONObject params);

    void handleEventInvoke(String eventName, JSONObject params);

    void handlePushInvoke(JSONObject params);

    void handleServerInvoke(JSONObject params);

    void handleWebInvoke(JSONObject params, String webViewId);
}
