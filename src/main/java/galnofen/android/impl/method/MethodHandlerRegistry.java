package galnofen.android.impl.method;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The method handlers by method name.
 */
public class MethodHandlerRegistry {

    private final ConcurrentHashMap<String, MethodHandler> handlers = new ConcurrentHashMap<String, MethodHandler>();

    public void registerMethodHandler(MethodHandler handler) {
        handlers.put(handler.getMethod(), handler);
    }

    public MethodHandler getMethodHandler(String method) {
        return method != null ? handlers.get(method) : null;
    }
}
