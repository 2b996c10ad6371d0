/*
 * GalnofenException subtype for a denied leave; its protected constructors limit creation to this
 * package and subclasses.
 */
package galnofen.android.membership;

import galnofen.android.GalnofenException;

public class CommunityLeaveDeniedException extends GalnofenException {

    protected CommunityLeaveDeniedException(String message) {
        super(message) ;
    }

    protected CommunityLeaveDeniedException(String message, Throwable cause) {
        super(message, cause) ;
    }
}
