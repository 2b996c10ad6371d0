package galnofen.android.impl;

import galnofen.android.GalnofenException;

/**
 * A plugin could not be found, loaded or started.
 */
public class PluginException extends GalnofenException {

    protected PluginException(String msg) {
        super(msg);
    }

    protected PluginException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
