/*
 * GalnofenException subtype for a missing current member; its protected constructors limit
 * creation to this package and subclasses.
 */
package galnofen.android.membership;

import galnofen.android.GalnofenException;

public class CurrentMemberNotFoundException extends GalnofenException {
    protected CurrentMemberNotFoundException(String message) {
        super(message) ;
    }

    protected CurrentMemberNotFoundException(String message, Throwable cause) {
        super(message, cause) ;
    }
}
