/*
 * Keeps string-keyed values in a HashMap with typed getters and JSON conversion. The get methods
 * fall back to false, 0 or null, the opt methods take a caller fallback, and the has methods test
 * the exact boxed type. fromJSONObject copies a JSONObject's entries in, and toJSONObject writes
 * the non-null values back out.
 */
package com.pelvirel.android.util;

import com.pelvirel.android.json.JSONHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MEKParameters {

    private Map map_;
    
    public MEKParameters() {
        map_ = new HashMap();
    }
    
    /**
     * Copies each key with JSONObject.get, so nested objects, arrays and JSONObject.NULL are
     * stored as they are. An exception stops copying and keeps the keys copied so far, and a null
     * object yields empty parameters.
     */
    public static MEKParameters fromJSONObject(JSONObject object) {
        MEKParameters result = new MEKParameters();
        try {
            Iterator iter = object.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                result.put(key, object.get(key));
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * The parsed object goes through fromJSONObject, so a null result from JSONHelper gives empty
     * parameters.
     */
    public static MEKParameters fromJSONString(String json) {
        return fromJSONObject(JSONHelper.newJSONObjectNoException(json));
    }
    
    /**
     * A null or absent key gives null, as does a key stored with a null value.
     */
    public Object get(String key) {
        return has(key) ? map_.get(key) : null;
    }
    
    public boolean getBoolean(String key) {
        return optBoolean(key, false);
    }
    
    public double getDouble(String key) {
        return optDouble(key, 0);
    }
    
    public int getInt(String key) {
        return optInt(key, 0);
    }
    
    public String getString(String key) {
        return optString(key, null);
    }
    
    public boolean has(String key) {
        return key != null ? map_.containsKey(key) : false;
    }
    
    public boolean hasBoolean(String key) {
        return get(key) instanceof Boolean;
    }
    
    public boolean hasDouble(String key) {
        return get(key) instanceof Double;
    }
    
    public boolean hasInt(String key) {
        return get(key) instanceof Integer;
    }
    
    public boolean hasString(String key) {
        return get(key) instanceof String;
    }
    
    /**
     * The stored value must be a Boolean or null; any other type makes the cast throw
     * ClassCastException. The same holds for the other opt methods with Double, Integer and
     * String, so an Integer value read through optDouble throws rather than converting.
     */
    public boolean optBoolean(String key, boolean defValue) {
        Boolean value = (Boolean) get(key);
        return value != null ? value.booleanValue() : defValue;
    }
    
    public double optDouble(String key, double defValue) {
        Double value = (Double) get(key);
        return value != null ? value.doubleValue() : defValue;
    }
    
    public int optInt(String key, int defValue) {
        Integer value = (Integer) get(key);
        return value != null ? value.intValue() : defValue;
    }
    
    public String optString(String key, String defValue) {
        String value = (String) get(key);
        return value != null ? value : defValue;
    }
    
    public MEKParameters put(String key, double value) {
        return put(key, Double.valueOf(value));
    }
    
    public MEKParameters put(String key, int value) {
        return put(key, Integer.valueOf(value));
    }
    
    /**
     * A null key is ignored. A null value is stored, so has() is then true while get() returns
     * null.
     */
    public MEKParameters put(String key, Object value) {
        if (key != null) {
            map_.put(key, value);
        }
        return this;
    }
    
    public MEKParameters put(String key, boolean value) {
        return put(key, Boolean.valueOf(value));
    }
    
    public MEKParameters remove(String key) {
        if (has(key)) {
            map_.remove(key);
        }
        return this;
    }
    
    /**
     * Null values are skipped. If JSONObject.put throws, for example on a NaN or infinite double,
     * the entries written so far are returned.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            Iterator iter = map_.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object value = entry.getValue();
                String key = (String) entry.getKey();
                if (value != null) {
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
