/*
 * Supplies a JSON object named "extraApiHeader" to the ModvarsProducer machinery. The constructor
 * tries to load and instantiate a DefaultExtraApiHeader class through the application class
 * loader. If any step throws, an empty object is used instead. produce returns that same object,
 * so entries added by setEnvarsFp appear in later results.
 */
package galnofen.android.impl.vars;

import android.content.Context;

import galnofen.android.impl.api.ExtraApiHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraApiHeadersModvarsProducer extends ModvarsProducer {

    private final JSONObject header;
    private final Context context;

    public ExtraApiHeadersModvarsProducer(Context ctx) {
        context = ctx;

        JSONObject extraHeaders = new JSONObject();
        try {
            Class<?> c = context.getApplicationContext().getClassLoader()
                    .loadClass("galnofen.android.impl.DefaultExtraApiHeader");
            ExtraApiHeader extra = (ExtraApiHeader) c.newInstance();
            // A null result from getExtraApiHeader becomes an empty object, so header is never
            // null.
            extraHeaders = extra.getExtraApiHeader() != null ? extra
                    .getExtraApiHeader() : new JSONObject();

        } catch (Exception nfe) {
            LOGGER.d("ExtraApiHeader not found.");
        }

        header = extraHeaders;
    }

    @Override
    protected String getName() {
        return "extraApiHeader";
    }

    @Override
    protected JSONObject produce() throws Exception {
        return header;
    }

    public void setEnvarsFp(JSONObject envarsFp) throws JSONException {
        header.put("envarsFp", envarsFp);
    }
}
