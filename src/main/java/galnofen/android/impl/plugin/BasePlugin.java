package galnofen.android.impl.plugin;

import android.content.Context;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plugins. The PluginManager makes the plugin, attaches it to the core and calls init.
 */
public abstract class BasePlugin {

    private GalnofenInternal services;
    private Context context;
    private String name;
    private JSONObject envars;

    /**
     * The plugin's envars are its defaults with the values of its settings over them.
     */
    void attach(GalnofenInternal services, Context context, String name, JSONObject settings) throws JSONException {
        this.services = services;
        this.context = context;
        this.name = name;
        JSONObject defaults = getDefaultEnvars();
        this.envars = defaults != null ? defaults : new JSONObject();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            envars.put(key, settings.get(key));
        }
    }

    public abstract void init();

    public JSONObject getDefaultEnvars() throws JSONException {
        return null;
    }

    public GalnofenInternal getGalnofenServices() {
        return services;
    }

    /**
     * What the plugin runs in: the core, which knows the app, the network and the device.
     */
    public GalnofenInternal getGalnofenContext() {
        return services;
    }

    public JSONObject getEnvars() {
        return envars;
    }

    /**
     * A plugin is enabled unless its envar "enabled" is false.
     */
    public boolean isEnabled() {
        return envars.optBoolean("enabled", true);
    }

    /**
     * The envar "logLevel" (a Logger.LogLevel name), Info when absent.
     */
    public Logger.LogLevel getLogLevel() {
        return Logger.LogLevel.valueOf(envars.optString("logLevel", Logger.LogLevel.Info.name()));
    }

    protected Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }
}
