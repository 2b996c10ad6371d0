package galnofen.android.impl.vars;

import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

/**
 * Produces one named set of module variables (modvars), read when they are asked for.
 */
public abstract class ModvarsProducer {

    protected final Logger LOGGER = new Logger(getClass());

    protected abstract String getName();

    protected abstract JSONObject produce() throws Exception;
}
