/*
 * Ends a fetch started by MessageManager.sync: when the reply comes back, its owner address,
 * messages and acknowledgments are passed to MessageManager.receive. That method handles each item
 * in turn and logs any item it has to drop. A failed fetch is only logged, and nothing is retried
 * here.
 */
package galnofen.android.messaging.impl;

import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes a "messagingFetchMessages" call: the messages and acknowledgments the server held for
 * the current member go to the message manager.
 */
public class MessagingFetchMessagesApiHandler extends BaseApiHandler implements ApiHandler {

    private static final Logger LOGGER = new Logger(MessagingFetchMessagesApiHandler.class);

    private final MessageManager manager;

    public MessagingFetchMessagesApiHandler(MessageManager manager) {
        this.manager = manager;
    }

    @Override
    public String getApiMethod() {
        return "messagingFetchMessages";
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        // Nothing is received on failure; the next sync asks the server again.
        LOGGER.w("Fetching messages failed");
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        try {
            JSONObject params = payload.getApiParams().getParams();
            // If "source", "messages" or "acknowledgments" is missing from the reply, the
            // JSONException stops the call before receive runs, so nothing from this reply is
            // handled.
            manager.receive(params.getJSONObject("source"), params.getJSONArray("messages"), params.getJSONArray("acknowledgments"));
        } catch (JSONException e) {
            LOGGER.w(e);
        }
    }

}
