package galnofen.android;

/**
 * A command was executed with arguments that do not allow it to run (its own validation failed).
 */
public class IllegalCommandStateException extends GalnofenException {

    protected IllegalCommandStateException(String msg) {
        super(msg);
    }

    protected IllegalCommandStateException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
