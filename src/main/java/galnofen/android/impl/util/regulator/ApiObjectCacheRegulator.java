package galnofen.android.impl.util.regulator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.cache.ObjectCache;

/**
 * Answers lookups by key from the ObjectCache and has the subclass fetch the rest (execute); each
 * value or error it reports goes to every request still waiting for that key.
 */
public abstract class ApiObjectCacheRegulator<K, V> {

    protected final ApiManager apiManager;
    protected final ObjectCache objectCache;
    protected final Class<V> valueClass;

    private final List<Collector<K, V>> waiting = new CopyOnWriteArrayList<Collector<K, V>>();

    protected ApiObjectCacheRegulator(ApiManager apiManager, ObjectCache objectCache, Class<V> valueClass) {
        this.apiManager = apiManager;
        this.objectCache = objectCache;
        this.valueClass = valueClass;
    }

    /**
     * Fetches the values of the keys not in the cache, reporting them (or errors) back.
     */
    protected abstract void execute(ArrayList<K> itemsNeeded, Collector<K, V> collector) throws Exception;

    public abstract K getKey(V value);

    /**
     * Caches the value and hands it to every request waiting for its key.
     */
    public void report(V value) {
        objectCache.cache(valueClass, value);
        for (Collector<K, V> collector : waiting) {
            collector.found(getKey(value), value);
        }
    }

    public void report(ArrayList<V> values) {
        for (V value : values) {
            report(value);
        }
    }

    public void reportError(K key, GalnofenException error) {
        for (Collector<K, V> collector : waiting) {
            collector.failed(key, error);
        }
    }

    protected void regulatesApi(ArrayList<K> keys, CollectorListener<K, V> listener) throws Exception {
        Collector<K, V> collector = new Collector<K, V>(this, keys, listener);
        waiting.add(collector);
        ArrayList<V> cached = new ArrayList<V>();
        for (K key : keys) {
            V value = objectCache.getValue(valueClass, String.valueOf(key));
            if (value != null) {
                cached.add(value);
            }
        }
        collector.add(cached);
        collector.completeIfDone();
        if (!collector.isCompleted()) {
            try {
                execute(collector.getListOfKeysMissing(), collector);
            } catch (Exception e) {
                done(collector);
                throw e;
            }
        }
    }

    void done(Collector<K, V> collector) {
        waiting.remove(collector);
    }
}
