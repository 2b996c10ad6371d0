package galnofen.android.impl.module;

import galnofen.android.Callback;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.callback.storage.Key;

import org.json.JSONObject;

/**
 * Base of the SDK's modules. The ModuleManager makes one of each (no-arg constructor) and boots it
 * with the core's services.
 */
public abstract class BaseModule {

    protected GalnofenInternal services;

    public void boot(GalnofenInternal services) {
        this.services = services;
    }

    /**
     * The callback a command kept for its reply (Command.attachInferredCallbackToCargo), freed;
     * null when the cargo holds none of that type.
     */
    public <T extends Callback> T getCallbackByCargo(Class<T> cls, JSONObject cargo) {
        try {
            Callback callback = services.getCallbackCenter().getCallbackStorage().getAndFreeStorage(new Key(cargo, services.getCallbackCenter().getCallbackStorage().getName()));
            return cls.isInstance(callback) ? cls.cast(callback) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The given callback joined with the system channel (and the default one when invokeAll).
     */
    public <T> T getCallback(Class<T> cls, T callback, boolean invokeAll) {
        return services.getCallbackCenter().getCallbackOnDefaultAndSystemChannel(cls, callback, invokeAll);
    }
}
