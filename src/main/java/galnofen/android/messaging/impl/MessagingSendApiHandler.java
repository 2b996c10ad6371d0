/*
 * Ends the API call a send command made, whether it fails or succeeds. The command attached itself
 * to the request cargo before the call. Here it is found again by that cargo and its
 * package-private sent method is called. A null exception means success, so the command stores
 * what it sent. In both cases the command's send callback hears the result.
 */
package galnofen.android.messaging.impl;

import galnofen.android.GalnofenException;
import galnofen.android.impl.Command;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;

/**
 * Completes a "messagingSendMessage" or "messagingSendAcknowledgment" call: the send command under
 * the request cargo stores what it sent and tells its send callback.
 */
public class MessagingSendApiHandler extends BaseApiHandler implements ApiHandler {

    private final String apiMethod;

    public MessagingSendApiHandler(String apiMethod) {
        this.apiMethod = apiMethod;
    }

    @Override
    public String getApiMethod() {
        return apiMethod;
    }

    private void sent(ApiPayload payload, GalnofenException exception) {
        // Lookup by cargo works only because each send command calls attachCommandToCargo before
        // executing the API call.
        Command command = GalnofenInternal.getInstance().getGalnofenServices().getCommandStorage()
                .getCommandByCargo(Command.class, payload.getApiParams().getCargo());
        // A command of neither send kind, or no command at all (instanceof is false for null), is
        // ignored, and no callback runs.
        if (command instanceof BaseSendMessageCommand) {
            ((BaseSendMessageCommand) command).sent(exception);
        } else if (command instanceof BaseSendAcknowledgmentCommand) {
            ((BaseSendAcknowledgmentCommand) command).sent(exception);
        }
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        ApiError error = payload.getApiError();
        // An error with a type and subtype becomes a matching typed exception; without an ApiError
        // the command still gets a plain GalnofenException, so failure is never reported as
        // success.
        sent(payload, error != null
                ? ExceptionManager.newException(error.getType(), error.getSubtype(), GalnofenException.class)
                : ExceptionManager.newException(GalnofenException.class));
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        // The null exception is what makes sent write the message or acknowledgment to the store.
        sent(payload, null);
    }

}
