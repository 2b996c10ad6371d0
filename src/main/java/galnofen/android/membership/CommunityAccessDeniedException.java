/*
 * GalnofenException subtype for denied community access; its protected constructors limit creation
 * to this package and subclasses.
 */
package galnofen.android.membership;

import galnofen.android.GalnofenException;

public class CommunityAccessDeniedException extends GalnofenException {
    protected CommunityAccessDeniedException(String message) {
        super(message) ;
    }

    protected CommunityAccessDeniedException(String message, Throwable cause) {
        super(message, cause) ;
    }
}
