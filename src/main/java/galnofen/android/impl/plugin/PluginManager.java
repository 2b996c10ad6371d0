package galnofen.android.impl.plugin;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.PluginException;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.util.Logger;

/**
 * Finds plugins by name: "membership" is galnofen.android.impl.plugins.MembershipPlugin. A plugin
 * is made, attached and started (init) the first time it is asked for, once.
 */
public class PluginManager {

    private static final Logger LOGGER = new Logger(PluginManager.class);
    private static final String PACKAGE = "galnofen.android.impl.plugins.";

    private final GalnofenInternal services;
    private final Context context;
    private final Map<String, BasePlugin> plugins = new ConcurrentHashMap<String, BasePlugin>();

    public PluginManager(GalnofenInternal services, Context context) {
        this.services = services;
        this.context = context;
    }

    public synchronized BasePlugin getPlugin(String name) throws PluginException {
        BasePlugin plugin = plugins.get(name);
        if (plugin != null) {
            return plugin;
        }
        Class<?> cls = pluginClass(name);
        Plugin info = cls.getAnnotation(Plugin.class);
        if (info != null) {
            if (Build.VERSION.SDK_INT < info.minimumOSVersion()) {
                throw ExceptionManager.newException(PluginException.class, "Plugin " + name + " needs OS " + info.minimumOSVersion());
            }
            for (String needed : info.ensureExist()) {
                try {
                    Class.forName(needed);
                } catch (Throwable e) {
                    throw ExceptionManager.newException(PluginException.class, "Plugin " + name + " needs " + needed);
                }
            }
        }
        try {
            plugin = (BasePlugin) cls.newInstance();
        } catch (Exception e) {
            throw ExceptionManager.newException(PluginException.class, e);
        }
        plugin.attach(services, context, name);
        plugins.put(name, plugin);
        plugin.init();
        return plugin;
    }

    /**
     * Starts those of the named plugins that are marked preload; one that cannot start is logged.
     */
    public void preload(String... names) {
        for (String name : names) {
            try {
                Plugin info = pluginClass(name).getAnnotation(Plugin.class);
                if (info != null && info.preload()) {
                    getPlugin(name);
                }
            } catch (Exception e) {
                LOGGER.w("plugin %s not loaded", name, e);
            }
        }
    }

    private static Class<?> pluginClass(String name) throws PluginException {
        String className = PACKAGE + name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1) + "Plugin";
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw ExceptionManager.newException(PluginException.class, "No plugin " + name);
        }
    }
}
