package galnofen.android.messaging;

import galnofen.android.GalnofenException;

/**
 * A message could not be addressed, sent or received.
 */
public class MessageException extends GalnofenException {

    protected MessageException(String msg) {
        super(msg);
    }

    protected MessageException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
