package galnofen.android.impl.callback.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Values kept in memory until a reply comes back and takes them (getAndFreeStorage).
 */
public class Storage<T> {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final String name;
    private final Map<String, T> values = new ConcurrentHashMap<String, T>();

    public Storage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Key put(T value) {
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        if (value != null) {
            values.put(id, value);
        }
        return new Key(name, id);
    }

    /**
     * The value under the key, removed from the storage; null when the key is not this
     * storage's or is already freed.
     */
    public T getAndFreeStorage(Key key) {
        if (!name.equals(key.getStorageName())) {
            return null;
        }
        return values.remove(key.getId());
    }
}
