package galnofen.android.impl.api;

import org.json.JSONObject;

/**
 * Extra headers for the API requests, as a JSON object of name to value.
 */
public interface ExtraApiHeader {
    JSONObject getExtraApiHeader();
}
