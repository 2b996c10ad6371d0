package galnofen.android.impl.plugin.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin of the SDK, found by name through the PluginManager.
 */
public interface Plugin {

    void init();

    JSONObject getDefaultEnvars() throws JSONException;
}
