/*
 * Gives an SDK plugin a string store in private shared preferences named after the plugin, plus
 * shortcuts to its services' API manager and callback center.
 */
package galnofen.android.impl.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.callback.CallbackCenter;

/**
 * A plugin of the SDK itself, with a key-value store of its own that outlives the process
 * (shared preferences "galnofen_plugin_<name>").
 */
public abstract class BaseSystemPlugin extends BasePlugin {

    private SharedPreferences prefs() {
        // The preferences are looked up on every call, so getContext and getName must already
        // return values before any store method runs.
        return getContext().getSharedPreferences("galnofen_plugin_" + getName(), Context.MODE_PRIVATE);
    }

    public boolean has(String key) {
        return prefs().contains(key);
    }

    public String get(String key) {
        return prefs().getString(key, null);
    }

    public void save(String key, String value) {
        // commit writes synchronously, so the value is on disk when save returns.
        prefs().edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    public ApiManager getApiManager() {
        return getGalnofenServices().getApiManager();
    }

    public CallbackCenter getCallbackCenter() {
        return getGalnofenServices().getCallbackCenter();
    }
}
