package galnofen.android.impl.vars;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.util.Logger;

/**
 * The modvars producers by name; get produces the current values.
 */
public class ModvarsManager {

    private static final Logger LOGGER = new Logger(ModvarsManager.class);

    private final Map<String, ModvarsProducer> producers = new ConcurrentHashMap<String, ModvarsProducer>();

    public void register(ModvarsProducer producer) {
        producers.put(producer.getName(), producer);
    }

    /**
     * The named modvars as produced now, or null when no producer has that name or it fails.
     */
    public Modvars get(String name) {
        ModvarsProducer producer = producers.get(name);
        if (producer == null) {
            return null;
        }
        try {
            return new Modvars(name, producer.produce());
        } catch (Exception e) {
            LOGGER.w(e);
            return null;
        }
    }
}
