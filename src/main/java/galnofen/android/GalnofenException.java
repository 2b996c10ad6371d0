package galnofen.android;

/**
 * The error every Galnofen call reports: to the callback of a command, or thrown by the SDK's
 * checks. Subclasses name the cause (see ExceptionManager for how server error codes map to them).
 */
public class GalnofenException extends Exception {

    public GalnofenException(String msg) {
        super(msg);
    }

    public GalnofenException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
