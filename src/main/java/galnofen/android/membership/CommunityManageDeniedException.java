/*
 * GalnofenException subtype for denied community management; its protected constructors limit
 * creation to this package and subclasses.
 */
package galnofen.android.membership;

import galnofen.android.GalnofenException;

public class CommunityManageDeniedException extends GalnofenException {
    protected CommunityManageDeniedException(String message) {
        super(message) ;
    }

    protected CommunityManageDeniedException(String message, Throwable cause) {
        super(message, cause) ;
    }
}
