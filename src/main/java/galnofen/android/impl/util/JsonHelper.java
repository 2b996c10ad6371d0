package galnofen.android.impl.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a value of a JSON object without checked exceptions. A JSON null counts as absent.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static Traverser traverse(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return new Traverser(value == JSONObject.NULL ? null : value);
    }

    /**
     * One value read from a JSON object; each as* gives the default when it is absent or of
     * another type.
     */
    public static class Traverser {

        private final Object value;

        Traverser(Object value) {
            this.value = value;
        }

        public boolean isExist() {
            return value != null;
        }

        public String asString() {
            return asString(null);
        }

        public String asString(String def) {
            return value == null || value instanceof JSONObject || value instanceof JSONArray ? def : value.toString();
        }

        public JSONObject asJSONObject() {
            return asJSONObject(null);
        }

        public JSONObject asJSONObject(JSONObject def) {
            return value instanceof JSONObject ? (JSONObject) value : def;
        }

        public JSONArray asJSONArray(JSONArray def) {
            return value instanceof JSONArray ? (JSONArray) value : def;
        }

        public boolean asBoolean(boolean def) {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
                return Boolean.parseBoolean((String) value);
            }
            return def;
        }
    }
}
