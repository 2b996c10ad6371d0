package galnofen.android.impl.plugin;

import android.content.Context;

import galnofen.android.impl.GalnofenInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plugins. The PluginManager makes the plugin, attaches it to the core and calls init.
 */
public abstract class BasePlugin {

    private GalnofenInternal services;
    private Context context;
    private String name;

    void attach(GalnofenInternal services, Context context, String name) {
        this.services = services;
        this.context = context;
        this.name = name;
    }

    public abstract void init();

    public JSONObject getDefaultEnvars() throws JSONException {
        return null;
    }

    public GalnofenInternal getGalnofenServices() {
        return services;
    }

    protected Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }
}
