package galnofen.android.membership;

import galnofen.android.GalnofenException;

/**
 * GalnofenException subtype that only this package or subclasses can construct.
 */
public class IdentityNotFoundException extends GalnofenException {

    protected IdentityNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    protected IdentityNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
