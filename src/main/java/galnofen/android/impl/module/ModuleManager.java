/*
 * Creates each module class through its no-arg constructor, keeps it by class, then boots it with
 * the services. A class already kept is skipped, and one whose creation or boot throws is removed
 * and logged.
 */
package galnofen.android.impl.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;

/**
 * Makes and boots each module once, and keeps it.
 */
public class ModuleManager {

    private static final Logger LOGGER = new Logger(ModuleManager.class);

    private final Map<Class<?>, BaseModule> modules = new ConcurrentHashMap<Class<?>, BaseModule>();

    public synchronized void loadModule(Class<? extends BaseModule> cls, GalnofenInternal services) {
        if (modules.containsKey(cls)) {
            return;
        }
        try {
            BaseModule module = cls.newInstance();
            // Stored before boot, so a loadModule call for this class made during boot on the same
            // thread finds it and returns.
            modules.put(cls, module);
            module.boot(services);
        } catch (Exception e) {
            modules.remove(cls);
            LOGGER.e("cannot load module %s", cls.getName(), e);
        }
    }

    /**
     * The loaded module of this class, or null.
     */
    public <T extends BaseModule> T getModule(Class<T> cls) {
        // Null when the class was never loaded or its load failed.
        return cls.cast(modules.get(cls));
    }
}
