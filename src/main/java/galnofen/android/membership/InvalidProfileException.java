package galnofen.android.membership;

import galnofen.android.GalnofenException;

/**
 * GalnofenException subtype that only this package or subclasses can construct.
 */
public class InvalidProfileException extends GalnofenException {
    protected InvalidProfileException(String detailMessage) {
        super(detailMessage);
    }

    protected InvalidProfileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
