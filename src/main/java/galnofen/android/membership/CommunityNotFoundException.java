/*
 * GalnofenException subtype for a community that is not found; only this package or subclasses can
 * construct it.
 */
package galnofen.android.membership;

import galnofen.android.GalnofenException;

public class CommunityNotFoundException extends GalnofenException {

    protected CommunityNotFoundException(String message) {
        super(message) ;
    }

    protected CommunityNotFoundException(String message, Throwable cause) {
        super(message, cause) ;
    }
}
