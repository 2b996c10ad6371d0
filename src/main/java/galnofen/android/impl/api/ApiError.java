package galnofen.android.impl.api;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;

/**
 * The error the server answered: its type (e.g. "HADES_ERROR"), subtype (e.g. "UNKNOWN_MEMBER")
 * and message.
 */
public class ApiError {

    private final String type;
    private final String subtype;
    private final String message;

    public ApiError(String type, String subtype, String message) {
        this.type = type;
        this.subtype = subtype;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The exception registered for this error's code, or one of the given class.
     */
    public <T extends GalnofenException> T getException(Class<T> cls) {
        return ExceptionManager.newException(type, subtype, cls);
    }

    @Override
    public String toString() {
        return type + "." + subtype + ": " + message;
    }
}
