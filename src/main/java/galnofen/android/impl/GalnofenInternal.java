package galnofen.android.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.app.AbstractAppStore;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.impl.module.ModuleManager;
import galnofen.android.impl.plugin.PluginManager;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.services.NetworkStatusHandler;
import galnofen.android.impl.services.Store;
import galnofen.android.impl.vars.ModvarsManager;

/**
 * The core of the SDK: one per application, holding every service. start() boots it once: the
 * services, then the given modules, then the given plugins that are marked preload.
 */
public class GalnofenInternal {

    private static GalnofenInternal instance = new GalnofenInternal();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ObjectCache objectCache = new ObjectCache();
    private final SerializerManager serializerManager = new SerializerManager();
    private final CallbackCenter callbackCenter = new CallbackCenter();
    private final CommandStorage commandStorage = new CommandStorage();
    private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
    private final ApiManager apiManager = new ApiManager(apiHandlerRegistry, handler);
    private final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
    private final ModvarsManager modvarsManager = new ModvarsManager();
    private final ModuleManager moduleManager = new ModuleManager();
    private final AbstractAppStore appStore = new AbstractAppStore() {
    };

    private Context context;
    private Store store;
    private NetworkStatusHandler networkStatusHandler;
    private PluginManager pluginManager;

    public static synchronized GalnofenInternal getInstance() {
        return instance;
    }

    /**
     * Starts the core of this application once (a later call for the same application does
     * nothing) and returns it.
     */
    public static GalnofenInternal start(Context context, Class<? extends BaseModule>[] modules, String[] plugins) {
        Context app = context.getApplicationContext();
        GalnofenInternal core;
        synchronized (GalnofenInternal.class) {
            if (instance.context == app) {
                return instance;
            }
            if (instance.context != null) {
                instance.apiManager.shutdown();
                instance = new GalnofenInternal();
            }
            core = instance;
            core.context = app;
            core.store = new Store(app);
            core.networkStatusHandler = new NetworkStatusHandler(app, core.callbackCenter);
            core.pluginManager = new PluginManager(core, app);
        }
        for (Class<? extends BaseModule> module : modules) {
            core.moduleManager.loadModule(module, core);
        }
        core.pluginManager.preload(plugins);
        return core;
    }

    public boolean isReady() {
        return context != null;
    }

    public <T extends BaseModule> T getModule(Class<T> cls) throws ModuleNotFoundException {
        T module = moduleManager.getModule(cls);
        if (module == null) {
            throw ExceptionManager.newException(ModuleNotFoundException.class, cls.getName() + " is not loaded");
        }
        return module;
    }

    /**
     * The services; the core itself holds them.
     */
    public GalnofenInternal getGalnofenServices() {
        return this;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public ObjectCache getObjectCache() {
        return objectCache;
    }

    public SerializerManager getSerializerManager() {
        return serializerManager;
    }

    public CallbackCenter getCallbackCenter() {
        return callbackCenter;
    }

    public CommandStorage getCommandStorage() {
        return commandStorage;
    }

    public ApiHandlerRegistry getApiHandlerRegistry() {
        return apiHandlerRegistry;
    }

    public ApiManager getApiManager() {
        return apiManager;
    }

    public MethodHandlerRegistry getMethodHandlerRegistry() {
        return methodHandlerRegistry;
    }

    public ModvarsManager getModvarsManager() {
        return modvarsManager;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public AbstractAppStore getAppStore() {
        return appStore;
    }

    public Store getStore() {
        return store;
    }

    public NetworkStatusHandler getNetworkStatusHandler() {
        return networkStatusHandler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
