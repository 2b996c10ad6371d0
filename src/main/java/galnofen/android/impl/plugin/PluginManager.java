/*
 * Loads SDK plugins by name through reflection and keeps one instance of each. getPlugin builds
 * the class name from the plugin name and checks the class's Plugin annotation against the OS
 * version and required classes. It then makes the instance, attaches it with its own section of
 * the assets settings file, stores it and calls init. preload starts plugins marked preload and
 * logs their failures, and onResume passes the activity to each stored plugin that implements
 * ActivityLifecycleCallback. The settings file is read lazily, at most once.
 */
package galnofen.android.impl.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.PluginException;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

/**
 * Finds plugins by name: "membership" is galnofen.android.impl.plugins.MembershipPlugin. A plugin
 * is made, attached and started (init) the first time it is asked for, once.
 */
public class PluginManager {

    private static final Logger LOGGER = new Logger(PluginManager.class);
    private static final String PACKAGE = "galnofen.android.impl.plugins.";
    /** The plugins' settings in the app's assets: {"<plugin name>": {<envar>: <value>, ...}, ...}. */
    private static final String SETTINGS = "galnofen_plugins.json";

    private final GalnofenInternal services;
    private final Context context;
    /**
     * A concurrent map lets onResume iterate while a synchronized getPlugin adds a plugin, without
     * ConcurrentModificationException.
     */
    private final Map<String, BasePlugin> plugins = new ConcurrentHashMap<String, BasePlugin>();
    /**
     * Null until settings() first runs; after that it is never null, and it is an empty object
     * when the file could not be read.
     */
    private JSONObject settings;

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
            // minimumOSVersion defaults to 0, so only an annotation that sets it can reject the
            // device; a class without the annotation skips both checks.
            if (Build.VERSION.SDK_INT < info.minimumOSVersion()) {
                throw ExceptionManager.newException(PluginException.class, "Plugin " + name + " needs OS " + info.minimumOSVersion());
            }
            for (String needed : info.ensureExist()) {
                try {
                    // Throwable is caught because a class that is present but cannot link raises
                    // an Error, not only ClassNotFoundException.
                    Class.forName(needed);
                } catch (Throwable e) {
                    throw ExceptionManager.newException(PluginException.class, "Plugin " + name + " needs " + needed);
                }
            }
        }
        try {
            // Needs an accessible no-arg constructor; any failure here or in attach, including a
            // failed cast, is wrapped in a PluginException and nothing is stored.
            plugin = (BasePlugin) cls.newInstance();
            JSONObject own = settings().optJSONObject(name);
            plugin.attach(services, context, name, own != null ? own : new JSONObject());
        } catch (Exception e) {
            throw ExceptionManager.newException(PluginException.class, e);
        }
        // Stored before init, so a getPlugin for the same name made from inside init on this
        // thread returns this instance instead of building another, because the lock is reentrant.
        plugins.put(name, plugin);
        plugin.init();
        return plugin;
    }

    /**
     * Starts those of the named plugins that are marked preload; one that cannot start is logged.
     */
    public void preload(String... names) {
        // Each name is tried on its own, so one missing or failing plugin does not stop the rest.
        for (String name : names) {
            try {
                Plugin info = pluginClass(name).getAnnotation(Plugin.class);
                // Plugins without the annotation, or with preload false, are skipped here and
                // start only when first asked for.
                if (info != null && info.preload()) {
                    getPlugin(name);
                }
            } catch (Exception e) {
                LOGGER.w("plugin %s not loaded", name, e);
            }
        }
    }

    /**
     * Tells the started plugins that take activity callbacks that the activity resumed, the late
     * ones last; one that fails is logged.
     */
    public void onResume(Activity activity) {
        // Two passes: first the plugins that are not LateActivityLifecycleCallback, then those
        // that are; with A (late) and B, B is called before A.
        for (boolean late : new boolean[]{false, true}) {
            for (BasePlugin plugin : plugins.values()) {
                if (plugin instanceof ActivityLifecycleCallback && plugin instanceof LateActivityLifecycleCallback == late) {
                    try {
                        ((ActivityLifecycleCallback) plugin).onResume(activity);
                    } catch (RuntimeException e) {
                        LOGGER.w("plugin %s failed on resume", plugin.getName(), e);
                    }
                }
            }
        }
    }

    /**
     * The settings file, read once; without one every plugin runs on its defaults.
     */
    private synchronized JSONObject settings() {
        if (settings == null) {
            // Assigned before reading, so a missing or broken file leaves an empty object and is
            // not tried again.
            settings = new JSONObject();
            try {
                InputStream in = context.getAssets().open(SETTINGS);
                try {
                    // The \A delimiter makes next() return the whole stream; an empty file throws
                    // NoSuchElementException, which is caught below.
                    settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                LOGGER.w("no plugin settings: %s", e.toString());
            }
        }
        return settings;
    }

    private static Class<?> pluginClass(String name) throws PluginException {
        // For example, "membership" gives galnofen.android.impl.plugins.MembershipPlugin; only the
        // first letter is raised, with Locale.ROOT so the device locale cannot change it.
        String className = PACKAGE + name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1) + "Plugin";
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw ExceptionManager.newException(PluginException.class, "No plugin " + name);
        }
    }
}
