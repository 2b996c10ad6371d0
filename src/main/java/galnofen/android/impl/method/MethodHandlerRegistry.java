/*
 * Maps each method name to one handler: registering a second handler under the same name replaces
 * the first, and an unknown name gives null.
 */
package galnofen.android.impl.method;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The method handlers by method name.
 */
public class MethodHandlerRegistry {

    private final Map<String, MethodHandler> handlers = new ConcurrentHashMap<String, MethodHandler>();

    public void register(MethodHandler handler) {
        handlers.put(handler.getMethod(), handler);
    }

    public MethodHandler getMethodHandler(String method) {
        return handlers.get(method);
    }
}
