/*
 * Maps each API method name to the one handler that takes its replies; ApiManager looks up
 * handlers here to deliver replies.
 */
package galnofen.android.impl.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API handlers by the API method they take.
 */
public class ApiHandlerRegistry {

    private final Map<String, ApiHandler> handlers = new ConcurrentHashMap<String, ApiHandler>();

    public void registerApiHandler(ApiHandler handler) {
        // A later handler for the same method replaces the earlier one.
        handlers.put(handler.getApiMethod(), handler);
    }

    public ApiHandler getApiHandler(String apiMethod) {
        // Null when no handler is registered.
        return handlers.get(apiMethod);
    }
}
