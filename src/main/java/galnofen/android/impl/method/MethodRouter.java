package galnofen.android.impl.method;

import org.json.JSONObject;

/**
 * Invokes a method by name from within the SDK, or for a web page's script; a method nobody handles
 * is ignored.
 */
public final class MethodRouter {

    private MethodRouter() {
    }

    public static void route(String method, JSONObject params, MethodHandlerRegistry registry) {
        MethodHandler handler = registry.getMethodHandler(method);
        if (handler != null) {
            handler.handleInvoke(params == null ? new JSONObject() : params);
        }
    }

    public static void routeWebInvoke(String method, JSONObject params, String webViewId, MethodHandlerRegistry registry) {
        MethodHandler handler = method != null ? registry.getMethodHandler(method) : null;
        if (handler != null) {
            handler.handleWebInvoke(params == null ? new JSONObject() : params, webViewId);
        }
    }
}
