/*
 * Maps the "syncMessages" method name to MessageManager.sync(). Each of the five invoke paths
 * (direct, event, push, server and web view) ignores its parameters, event name and web view id
 * and makes the same single call, so nothing a caller sends changes what is synced.
 */
package galnofen.android.messaging.impl;

import galnofen.android.impl.method.MethodHandler;

import org.json.JSONObject;

/**
 * "syncMessages": from whichever side it is invoked, the current member's messages and
 * acknowledgments are fetched from the server.
 */
public class SyncMessagesMethodHandler implements MethodHandler {

    private final MessageManager manager;

    public SyncMessagesMethodHandler(MessageManager manager) {
        this.manager = manager;
    }

    @Override
    public String getMethod() {
        return "syncMessages";
    }

    @Override
    public void handleInvoke(JSONObject params) {
        manager.sync();
    }

    @Override
    public void handleEventInvoke(String eventName, JSONObject params) {
        manager.sync();
    }

    @Override
    public void handlePushInvoke(JSONObject params) {
        manager.sync();
    }

    @Override
    public void handleServerInvoke(JSONObject params) {
        manager.sync();
    }

    @Override
    public void handleWebInvoke(JSONObject params, String webViewId) {
        manager.sync();
    }

}
