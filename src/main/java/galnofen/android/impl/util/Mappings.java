package galnofen.android.impl.util;

import org.json.JSONObject;

/**
 * A lookup table given as a JSON object (key to value); an absent table maps nothing.
 */
public class Mappings<T> {

    private final JSONObject mappings;

    public Mappings(JSONObject mappings) {
        this.mappings = mappings;
    }

    /**
     * The value mapped to key, or null when it is not mapped.
     */
    @SuppressWarnings("unchecked")
    public T map(String key) {
        Object value = mappings == null || key == null ? null : mappings.opt(key);
        return value == null || value == JSONObject.NULL ? null : (T) value;
    }
}
