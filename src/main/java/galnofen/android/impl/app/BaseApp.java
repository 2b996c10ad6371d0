package galnofen.android.impl.app;

import galnofen.android.App;
import galnofen.android.impl.cache.ObjectCacheKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app as the Galnofen API describes it: {"id": ..., and whatever else the API sends}.
 */
public class BaseApp implements App {

    private final String appId;
    private final String json;

    public BaseApp(AbstractAppStore appStore, JSONObject json) throws JSONException {
        this.appId = json.getString("id");
        this.json = json.toString();
    }

    @ObjectCacheKey
    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return json;
    }
}
