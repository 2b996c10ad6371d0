package galnofen.android.impl;

import galnofen.android.GalnofenException;

/**
 * A module was asked for that has not been loaded.
 */
public class ModuleNotFoundException extends GalnofenException {

    protected ModuleNotFoundException(String msg) {
        super(msg);
    }

    protected ModuleNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
