package com.pelvirel.android.util;

import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Properties extension, provides features like json
 */
public class MEKProperties extends Properties {

    private static final String LOG_TAG = MEKProperties.class.getSimpleName();

    @Override
    public MEKProperties clone() {
        // Only entries whose key and value are both strings are copied. Values from a defaults
        // table are flattened into the copy, which has no defaults of its own.
        MEKProperties properties = new MEKProperties();
        for (String key : stringPropertyNames()) {
            properties.put(key, getProperty(key));
        }
        return properties;
    }

    /**
     * Return JSON string of these properties
     * @param returnNullIfEmpty if true, then return null when there's no properties
     * @return json string
     */
    public String getJSONString(boolean returnNullIfEmpty) {
        JSONObject jsonObject = toJSON();
        // When returnNullIfEmpty is false, an empty set gives "{}".
        return (returnNullIfEmpty && jsonObject.length() == 0) ? null : jsonObject.toString();
    }

    /**
     * Return the query string that can be used in url.
     * @param returnNullIfEmpty if true, then return null when there's no properties
     * @return query string
     */
    public String getUrlQuery(boolean returnNullIfEmpty) {
        String query = "";
        for (String key : stringPropertyNames()) {
            String property = null;
            try {
                // Only values are URL-encoded; keys go in as they are. A value that fails to
                // encode drops just that pair. Pair order follows set iteration, not insertion
                // order.
                property = key + "=" + URLEncoder.encode(getProperty(key), "utf-8");
            }
            catch (Exception ignored) {}
            if (property != null) {
                if (query.length() > 0) {
                    query += ("&" + property);
                } else {
                    query = property;
                }
            }
        }

        return query.length() <= 0 && returnNullIfEmpty ? null : query;
    }

    /**
     * Put non-null value to properties
     * @param key
     * @param value
     * @return
     */
    public boolean putNonNull(String key, String value) {
        // Properties rejects null keys and values by throwing. This returns false instead.
        if (key != null && value != null) {
            setProperty(key, value);
            return true;
        }
        return false;
    }

    /**
     * Construct a json object which contains all the properties.
     * (Only 1-level. Does NOT support sub-level JSON structure.)
     * @return
     */
    public JSONObject toJSON() {
        JSONObject members = new JSONObject();
        for (String key : stringPropertyNames()) {
            try {
                // Every value is a string, so the result is always flat. A failing entry is logged
                // and skipped.
                members.put(key, getProperty(key));
            }
            catch (Exception ex) {
                MEKLog.e(LOG_TAG, "to JSON error", ex);
            }
        }
        return members;
    }

}
