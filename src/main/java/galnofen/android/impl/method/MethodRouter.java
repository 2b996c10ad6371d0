package galnofen.android.impl.method;

import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

/**
 * Hands a method call to the handler registered under its name; a method with no handler is ignored.
 */
public class MethodRouter {

    private static final Logger LOGGER = new Logger(MethodRouter.class);

    public static void route(String method, JSONObject params, MethodHandlerRegistry registry) {
        MethodHandler handler = registry.getMethodHandler(method);
        if (handler != null) {
            handler.handleInvoke(params != null ? params : new JSONObject());
        } else {
            LOGGER.d("No handler for method %s", method);
        }
    }

    public static void routeWebInvoke(String method, JSONObject params, String webViewId, MethodHandlerRegistry registry) {
        MethodHandler handler = registry.getMethodHandler(method);
        if (handler != null) {
            handler.handleWebInvoke(params != null ? params : new JSONObject(), webViewId);
        } else {
            LOGGER.d("No handler for method %s", method);
        }
    }
}
