/*
 * GalnofenException subtype; Community throws it when its JSON has no "profile" object.
 */
package galnofen.android.membership;

import galnofen.android.GalnofenException;

public class EmptyProfileException extends GalnofenException {

    protected EmptyProfileException(String message) {
        super(message) ;
    }

    protected EmptyProfileException(String message, Throwable cause) {
        super(message, cause) ;
    }
}
