package galnofen.android.membership;

import galnofen.android.GalnofenException;

/**
 * GalnofenException subtype. Its protected constructors restrict creation to this package and
 * subclasses.
 */
public class IdentityAlreadyTakenException extends GalnofenException {

    protected IdentityAlreadyTakenException(String detailMessage) {
        super(detailMessage);
    }

    protected IdentityAlreadyTakenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
