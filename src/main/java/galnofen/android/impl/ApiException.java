package galnofen.android.impl;

import galnofen.android.GalnofenException;

/**
 * An API request could not be sent.
 */
public class ApiException extends GalnofenException {

    protected ApiException(String msg) {
        super(msg);
    }

    protected ApiException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
