package galnofen.android.impl.util;

import org.json.JSONObject;

/**
 * Maps keys to values as a JSON object of mappings says; a key it does not map gives null.
 */
public class Mappings<T> {

    private final JSONObject mappings;

    public Mappings(JSONObject mappings) {
        this.mappings = mappings;
    }

    @SuppressWarnings("unchecked")
    public T map(String key) {
        return mappings != null && key != null ? (T) mappings.opt(key) : null;
    }
}
