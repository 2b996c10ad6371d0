/*
 * Finds the stored messages of the type a subclass names. It passes them to that type's handler,
 * or passes null with the wrapped error, along with the callback context and the inferred
 * callback. Errors are logged and the command returns null.
 */
package galnofen.android.messaging.impl;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;
import galnofen.android.impl.Command;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.modules.MessagingModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.impl.handlers.BaseMessageHandler;

/**
 * Lists the messages of one type that the current member has received, from the messaging store.
 */
public abstract class BaseFindMessageCommand<E extends Command, C extends Callback> extends Command<E, C, Void> {

    private static final Logger LOGGER = new Logger(BaseFindMessageCommand.class);

    protected BaseFindMessageCommand(GalnofenInternal galnofen, Class<C> callbackClass) {
        super(galnofen, callbackClass);
    }

    /**
     * @return The type key of the messages to find.
     */
    protected abstract String getMessageType();

    /**
     * The handler gets the messages found, or null and the error.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Void execute() {
        BaseMessageHandler handler = null;
        try {
            MessageManager manager = galnofen.getModule(MessagingModule.class).getManager();
            // Fetched before validate and findMessages, so that their errors can still reach the
            // caller through this handler.
            handler = manager.getMessageHandler(getMessageType());
            validate();
            ArrayList<Message> messages = manager.findMessages(getMessageType());
            executed();
            handler.handleQuery(messages, callbackContext, null, getInferredCallback());
        } catch (Exception e) {
            LOGGER.w(e);
            try {
                // When the module, manager or handler lookup itself failed, there is no handler,
                // so the error is only logged and no callback is told.
                if (handler != null) {
                    handler.handleQuery(null, callbackContext, ExceptionManager.newException(GalnofenException.class, e), getInferredCallback());
                }
            } catch (Exception e2) {
                // A failure while reporting the error is logged so that it does not escape
                // execute.
                LOGGER.e(e2);
            }
        }
        return null;
    }

}
