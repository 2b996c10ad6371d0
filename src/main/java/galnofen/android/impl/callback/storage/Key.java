package galnofen.android.impl.callback.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a value sits in a Storage. Bound into a cargo under the storage's name, and read back
 * from a cargo the same way.
 */
public class Key {

    private final String storageName;
    private final String id;

    Key(String storageName, String id) {
        this.storageName = storageName;
        this.id = id;
    }

    public Key(JSONObject cargo, String storageName) throws JSONException {
        this(storageName, cargo.getString(storageName));
    }

    public void bindKeyToCargo(JSONObject cargo) throws JSONException {
        cargo.put(storageName, id);
    }

    String getId() {
        return id;
    }

    String getStorageName() {
        return storageName;
    }
}
