package galnofen.android.impl.api;

import java.util.Iterator;

import galnofen.android.CallbackContext;
import galnofen.android.impl.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The params of a request merged with the fields of its answer (the answer wins), so a handler
 * reads what it sent and what came back in one place. The request's "pagination" is not kept:
 * only an answer's pagination tells that more pages follow. The cargo is always the request's.
 */
public class ApiParams {

    private final JSONObject params;
    private final JSONObject cargo;

    public ApiParams(JSONObject request, JSONObject answer) throws JSONException {
        this.params = new JSONObject(request.toString());
        this.params.remove("pagination");
        if (answer != null) {
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"cargo".equals(key)) {
                    this.params.put(key, answer.get(key));
                }
            }
        }
        JSONObject sentCargo = this.params.optJSONObject("cargo");
        this.cargo = sentCargo != null ? sentCargo : new JSONObject();
    }

    public JSONObject getCargo() {
        return cargo;
    }

    /**
     * The context the command was given (bound into its cargo), or null.
     */
    public CallbackContext getCallbackContext() {
        JSONObject json = cargo.optJSONObject(CallbackContext.CARGO_KEY);
        return json == null ? null : new CallbackContext(json);
    }

    public JSONObject getParams() {
        return params;
    }

    public JsonHelper.Traverser getParamTraverse(String key) {
        return JsonHelper.traverse(params, key);
    }

    public String getParamAsString(String key) {
        return getParamTraverse(key).asString();
    }
}
