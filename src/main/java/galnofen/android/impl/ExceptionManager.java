package galnofen.android.impl;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.GalnofenException;

/**
 * Builds the SDK's exceptions. Modules register the server's error codes ("TYPE.SUBTYPE", e.g.
 * "HADES_ERROR.UNKNOWN_MEMBER") with a default message and the exception class they stand for.
 * The exception classes keep their constructors protected, so they are reached by reflection.
 */
public final class ExceptionManager {

    private static final Map<String, String> MESSAGES = new HashMap<String, String>();
    private static final Map<String, Class<? extends GalnofenException>> CLASSES = new HashMap<String, Class<? extends GalnofenException>>();

    private ExceptionManager() {
    }

    public static synchronized void register(String code, String defaultMessage, Class<? extends GalnofenException> cls) {
        MESSAGES.put(code, defaultMessage);
        CLASSES.put(code, cls);
    }

    public static <T extends Throwable> T newException(Class<T> cls) {
        return create(cls, defaultMessage(cls), null);
    }

    public static <T extends Throwable> T newException(Class<T> cls, String msg) {
        return create(cls, msg, null);
    }

    /**
     * A cause that already is of the asked class is handed back as it is, so an error keeps its
     * own type when a catch block wraps it.
     */
    public static <T extends Throwable> T newException(Class<T> cls, Throwable cause) {
        if (cls.isInstance(cause)) {
            return cls.cast(cause);
        }
        return create(cls, cause == null ? defaultMessage(cls) : String.valueOf(cause.getMessage()), cause);
    }

    /**
     * The exception registered for type.subtype, or the fallback class when none is.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> T newException(String type, String subtype, Class<T> fallback) {
        String code = type + "." + subtype;
        Class<? extends GalnofenException> cls;
        String msg;
        synchronized (ExceptionManager.class) {
            cls = CLASSES.get(code);
            msg = MESSAGES.get(code);
        }
        if (cls != null && fallback.isAssignableFrom(cls)) {
            return (T) create(cls, msg, null);
        }
        return create(fallback, code, null);
    }

    private static synchronized String defaultMessage(Class<?> cls) {
        for (Map.Entry<String, Class<? extends GalnofenException>> e : CLASSES.entrySet()) {
            if (e.getValue() == cls) {
                return MESSAGES.get(e.getKey());
            }
        }
        return cls.getSimpleName();
    }

    private static <T extends Throwable> T create(Class<T> cls, String msg, Throwable cause) {
        try {
            Constructor<T> ctor;
            T ex;
            if (cause != null) {
                ctor = cls.getDeclaredConstructor(String.class, Throwable.class);
                ctor.setAccessible(true);
                ex = ctor.newInstance(msg, cause);
            } else {
                ctor = cls.getDeclaredConstructor(String.class);
                ctor.setAccessible(true);
                ex = ctor.newInstance(msg);
            }
            return ex;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build " + cls.getName(), e);
        }
    }
}
