package galnofen.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caller data that travels with a command and comes back, unchanged, with its callback. It rides
 * in the command's cargo under CARGO_KEY.
 */
public class CallbackContext {

    public static final String CARGO_KEY = "callbackContext";

    /** The context's values as JSON text (kept as text so the context serializes plainly). */
    private final String json;

    public CallbackContext() {
        this(new JSONObject());
    }

    public CallbackContext(JSONObject json) {
        this.json = (json == null ? new JSONObject() : json).toString();
    }

    public static void bindToCargo(JSONObject cargo, CallbackContext context) throws JSONException {
        cargo.put(CARGO_KEY, context == null ? null : context.toJson());
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CallbackContext && json.equals(((CallbackContext) o).json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public String toString() {
        return json;
    }
}
