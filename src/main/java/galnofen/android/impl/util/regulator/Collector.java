/*
 * Tracks one request's keys as each is found or fails. Once none is missing, it marks itself
 * completed, tells its regulator it is done, and hands the listener the values with a copy of the
 * errors. A found value replaces an earlier error, but a failure never replaces a found value.
 */
package galnofen.android.impl.util.regulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import galnofen.android.GalnofenException;

/**
 * Gathers the values of one request of an ApiObjectCacheRegulator, key by key, and tells its
 * listener when no key is missing any more.
 */
public class Collector<K, V> {

    private final ApiObjectCacheRegulator<K, V> regulator;
    private final CollectorListener<K, V> listener;
    private final LinkedHashMap<K, V> found = new LinkedHashMap<K, V>();
    private final HashMap<K, GalnofenException> errors = new HashMap<K, GalnofenException>();
    private final ArrayList<K> keys;
    private boolean completed;

    Collector(ApiObjectCacheRegulator<K, V> regulator, ArrayList<K> keys, CollectorListener<K, V> listener) {
        this.regulator = regulator;
        // Copied, so later changes to the caller's list do not change which keys are awaited.
        this.keys = new ArrayList<K>(keys);
        this.listener = listener;
    }

    /**
     * Takes the values among these that this collector waits for.
     */
    public void add(ArrayList<V> values) {
        for (V value : values) {
            found(regulator.getKey(value), value);
        }
    }

    public synchronized ArrayList<K> getListOfKeysMissing() {
        ArrayList<K> missing = new ArrayList<K>();
        for (K key : keys) {
            if (!found.containsKey(key) && !errors.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }

    /**
     * Keys that are not awaited, and any call after completion, are ignored.
     */
    void found(K key, V value) {
        synchronized (this) {
            if (!keys.contains(key) || completed) {
                return;
            }
            found.put(key, value);
            errors.remove(key);
        }
        completeIfDone();
    }

    void failed(K key, GalnofenException error) {
        synchronized (this) {
            if (!keys.contains(key) || found.containsKey(key) || completed) {
                return;
            }
            errors.put(key, error);
        }
        completeIfDone();
    }

    boolean isCompleted() {
        return completed;
    }

    void completeIfDone() {
        ArrayList<V> result;
        synchronized (this) {
            // Checked and set under the lock, so only the first caller to see no missing keys
            // delivers the result. With an empty key list, any call here completes at once.
            if (completed || !getListOfKeysMissing().isEmpty()) {
                return;
            }
            completed = true;
            // The values come in the order their keys were found, not the order of keys.
            result = new ArrayList<V>(found.values());
        }
        // Called outside the lock, and only after completed is set.
        regulator.done(this);
        listener.onComplete(result, new HashMap<K, GalnofenException>(errors));
    }
}
