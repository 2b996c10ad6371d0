package galnofen.android.impl.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Callback;
import galnofen.android.impl.callback.storage.Storage;
import galnofen.android.impl.util.Logger;

/**
 * Fans results out. The system channel holds the SDK's own listeners (regulators and the like),
 * which are told every result of their callback type; the default channel holds subscribers that
 * are told only when a command asks for all callbacks to be invoked.
 */
public class CallbackCenter {

    private static final Logger LOGGER = new Logger(CallbackCenter.class);

    private final List<Callback> systemChannel = new CopyOnWriteArrayList<Callback>();
    private final List<Callback> defaultChannel = new CopyOnWriteArrayList<Callback>();
    private final Storage<Callback> callbackStorage = new Storage<Callback>("callback");

    public void addCallbackToSystemChannel(Callback callback) {
        systemChannel.add(callback);
    }

    public void addCallbackToDefaultChannel(Callback callback) {
        defaultChannel.add(callback);
    }

    /**
     * Callbacks waiting for an API reply, keyed by their command's cargo.
     */
    public Storage<Callback> getCallbackStorage() {
        return callbackStorage;
    }

    /**
     * One callback of type cls that tells the given one (when not null), every system-channel
     * listener of that type and, when invokeAll is set, every default-channel subscriber of it.
     */
    public <T> T getCallbackOnDefaultAndSystemChannel(final Class<T> cls, final T callback, final boolean invokeAll) {
        return cls.cast(Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                List<Object> targets = new ArrayList<Object>();
                if (callback != null) {
                    targets.add(callback);
                }
                addListeners(targets, systemChannel, cls, callback);
                if (invokeAll) {
                    addListeners(targets, defaultChannel, cls, callback);
                }
                for (Object target : targets) {
                    try {
                        method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        LOGGER.w(e.getCause());
                    }
                }
                return null;
            }
        }));
    }

    private static void addListeners(List<Object> targets, List<Callback> channel, Class<?> cls, Object except) {
        for (Callback listener : channel) {
            if (cls.isInstance(listener) && listener != except && !targets.contains(listener)) {
                targets.add(listener);
            }
        }
    }
}
