package galnofen.android.membership;

import galnofen.android.GalnofenException;

/**
 * GalnofenException subtype. Its protected constructors keep creation inside this package or
 * subclasses.
 */
public class IdentityProviderNotFoundException extends GalnofenException {

    protected IdentityProviderNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    protected IdentityProviderNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
