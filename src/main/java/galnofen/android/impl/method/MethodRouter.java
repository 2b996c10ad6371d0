package galnofen.android.impl.method;

import org.json.JSONObject;

/**
 * Invokes a method by name from within the SDK; a method nobody handles is ignored.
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
}
