/*
 * Keeps objects per class, each under the string form of what its @ObjectCacheKey getter returns.
 * cache stores an entry that expires at SystemClock.elapsedRealtime plus the class's expiry.
 * getValue returns the value until that time passes or the garbage collector clears its reference,
 * and drops the entry on that read. Registering a key getter, a strategy or an expiry for a class
 * is optional: without them the getter is found on the value's own class, and entries are soft and
 * last five minutes.
 */
package galnofen.android.impl.cache;

import android.os.SystemClock;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Objects kept in memory by class and by the value of their @ObjectCacheKey getter, each for its
 * class's expiry. A class's reference strategy says how firmly they are held (soft unless set).
 */
public class ObjectCache {

    public enum Strategy {
        HARD, SOFT, WEAK
    }

    /**
     * Five minutes, 300000 ms, used for classes with no updateDefaultExpiry call.
     */
    private static final long DEFAULT_EXPIRY_MS = TimeUnit.MINUTES.toMillis(5);

    private final Map<Class<?>, Method> keys = new ConcurrentHashMap<Class<?>, Method>();
    private final Map<Class<?>, Strategy> strategies = new ConcurrentHashMap<Class<?>, Strategy>();
    private final Map<Class<?>, Long> expiries = new ConcurrentHashMap<Class<?>, Long>();
    private final Map<Class<?>, Map<String, Entry>> entries = new ConcurrentHashMap<Class<?>, Map<String, Entry>>();

    /**
     * Only one of hard and ref holds the value. hard is used for HARD and keeps the value alive
     * until expiry. ref is used for SOFT or WEAK, which the collector may clear first, making get
     * return null.
     */
    private static final class Entry {
        final Object hard;
        final Reference<Object> ref;
        final long expires;

        Entry(Object value, Strategy strategy, long expires) {
            this.hard = strategy == Strategy.HARD ? value : null;
            this.ref = strategy == Strategy.WEAK ? new WeakReference<Object>(value)
                    : strategy == Strategy.SOFT ? new SoftReference<Object>(value) : null;
            this.expires = expires;
        }

        Object get() {
            return hard != null ? hard : ref == null ? null : ref.get();
        }
    }

    public void registerCacheKey(Class<?> cls) {
        Method key = findKey(cls);
        if (key == null) {
            throw new IllegalArgumentException(cls.getName() + " has no @ObjectCacheKey getter");
        }
        keys.put(cls, key);
    }

    public void registerReferenceStrategy(Class<?> cls, Strategy strategy) {
        strategies.put(cls, strategy);
    }

    public void updateDefaultExpiry(Class<?> cls, TimeUnit unit, long duration) {
        expiries.put(cls, unit.toMillis(duration));
    }

    public <T> T getValue(Class<T> cls, String key) {
        Map<String, Entry> map = entries.get(cls);
        Entry entry = map == null || key == null ? null : map.get(key);
        if (entry == null) {
            return null;
        }
        Object value = entry.get();
        // Stale entries are removed only here, on read. Example: a value cached at elapsed time
        // 1000 with the default expiry gets expires 301000, so a read at 301000 or later returns
        // null and removes it.
        if (value == null || SystemClock.elapsedRealtime() >= entry.expires) {
            map.remove(key);
            return null;
        }
        return cls.cast(value);
    }

    /**
     * Caches the value under its key; the key getter is looked up on the value's class when its
     * class was not registered.
     */
    public <T> void cache(Class<T> cls, T value) {
        Method key = keys.get(cls);
        if (key == null) {
            // Falls back to the runtime class, which may be a subclass of cls.
            key = findKey(value.getClass());
        }
        if (key == null) {
            throw new IllegalArgumentException(value.getClass().getName() + " has no @ObjectCacheKey getter");
        }
        String id;
        try {
            // A null key becomes the string "null", and a getter that throws surfaces as
            // IllegalArgumentException.
            id = String.valueOf(key.invoke(value));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        Map<String, Entry> map = entries.get(cls);
        if (map == null) {
            // Checked again under the lock so that two threads caching the first value of a class
            // do not each install a map and lose the other's entries.
            synchronized (entries) {
                map = entries.get(cls);
                if (map == null) {
                    map = new ConcurrentHashMap<String, Entry>();
                    entries.put(cls, map);
                }
            }
        }
        Strategy strategy = strategies.containsKey(cls) ? strategies.get(cls) : Strategy.SOFT;
        long expiry = expiries.containsKey(cls) ? expiries.get(cls) : DEFAULT_EXPIRY_MS;
        map.put(id, new Entry(value, strategy, SystemClock.elapsedRealtime() + expiry));
    }

    private static Method findKey(Class<?> cls) {
        // getMethods lists public methods, inherited ones included, in no fixed order, so with
        // several annotated no-arg getters any one of them may be picked.
        for (Method m : cls.getMethods()) {
            if (m.isAnnotationPresent(ObjectCacheKey.class) && m.getParameterTypes().length == 0) {
                return m;
            }
        }
        return null;
    }
}
