/*
 * Converts JSON text and org.json trees into Maps, Lists and Bundles and back. The to-JSON
 * direction runs through toJSONValue, which recurses into Bundles, Maps, Lists and
 * PrimitiveParcelables. The from-JSON direction runs through fromJSONValue, whose parcelable flag
 * picks Bundle and PrimitiveParcelable output instead of Map and plain values, so a JSON array
 * inside a Bundle becomes a Parcelable ArrayList. Every caller goes through one lazily made shared
 * instance, which keeps no state of its own.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JSON and the SDK's Bundles, Maps and Lists. In Bundles a JSON array is an
 * ArrayList of Parcelables (Bundle for an object, PrimitiveParcelable for a value, null for null),
 * as fuelutil builds them.
 */
public class fueljsonhelper {

    /**
     * Created on the first sharedInstance call; the helper has no instance fields, so one object
     * serves every caller.
     */
    private static fueljsonhelper sInstance = null;

    private fueljsonhelper() {
    }

    public static fueljsonhelper sharedInstance() {
        if (sInstance == null) {
            sInstance = new fueljsonhelper();
        }
        return sInstance;
    }

    /** Returns null for null, empty or malformed text. */
    public JSONObject parseJSONObject(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Returns null for null, empty or malformed text. */
    public JSONArray parseJSONArray(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A null Bundle gives an empty object. */
    public JSONObject toJSONObject(Bundle bundle) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Bundle.get returns the boxed value of any type, so nested Bundles, lists and
                // PrimitiveParcelables all pass through toJSONValue.
                jsonObject.put(key, toJSONValue(bundle.get(key)));
            }
        }
        return jsonObject;
    }

    public JSONObject toJSONObject(Map<String, Object> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), toJSONValue(entry.getValue()));
            }
        }
        return jsonObject;
    }

    public JSONArray toJSONArray(List<Object> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (Object value : list) {
                jsonArray.put(toJSONValue(value));
            }
        }
        return jsonArray;
    }

    @SuppressWarnings("unchecked")
    private Object toJSONValue(Object value) throws JSONException {
        if (value == null) {
            // JSONObject.NULL keeps the key present in the output, whereas putting a Java null
            // would remove the key from a JSONObject.
            return JSONObject.NULL;
        } else if (value instanceof Bundle) {
            return toJSONObject((Bundle) value);
        } else if (value instanceof Map) {
            return toJSONObject((Map<String, Object>) value);
        } else if (value instanceof List) {
            return toJSONArray((List<Object>) value);
        } else if (value instanceof PrimitiveParcelable) {
            // Unwraps and recurses, so a PrimitiveParcelable holding a Long comes out as that
            // Long.
            return toJSONValue(((PrimitiveParcelable) value).value());
        } else if (value instanceof Boolean || value instanceof Number || value instanceof String) {
            return value;
        }
        // Any other type, such as an int[] stored in a Bundle, fails the whole conversion.
        throw new JSONException("Unsupported data type " + value.getClass().getSimpleName());
    }

    /** The map is mutable; objects become Maps, arrays Lists and JSON null null. */
    public Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new JSONException("No JSON object");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Called with parcelable false, so nested objects become Maps and arrays Lists at
            // every depth.
            map.put(key, fromJSONValue(jsonObject.get(key), false));
        }
        return map;
    }

    /**
     * With parcelable set, objects become Bundles and values PrimitiveParcelables, so that the
     * list fits a Bundle as a Parcelable ArrayList; otherwise Maps, Lists and plain values.
     */
    public List<Object> toList(JSONArray jsonArray, boolean parcelable) throws JSONException {
        if (jsonArray == null) {
            throw new JSONException("No JSON array");
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The flag is passed down unchanged, so one call decides the form of every element.
            list.add(fromJSONValue(jsonArray.get(i), parcelable));
        }
        return list;
    }

    public Bundle toBundle(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new JSONException("No JSON object");
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            // JSON null is kept as a String entry with a null value, so containsKey stays true for
            // that key.
            if (value == JSONObject.NULL) {
                bundle.putString(key, null);
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                // Arrays become Parcelable ArrayLists via toParcelables, which rejects an array
                // nested directly in an array.
                bundle.putParcelableArrayList(key, toParcelables((JSONArray) value));
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                // Remaining values, normally Strings, are stored by their toString.
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    private ArrayList<Parcelable> toParcelables(JSONArray jsonArray) throws JSONException {
        ArrayList<Parcelable> parcelables = new ArrayList<Parcelable>();
        // With parcelable true every element is a Bundle, a PrimitiveParcelable or null, so the
        // cast holds; null elements stay null in the list.
        for (Object value : toList(jsonArray, true)) {
            parcelables.add((Parcelable) value);
        }
        return parcelables;
    }

    private Object fromJSONValue(Object value, boolean parcelable) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            // Example: [{"a":1}] with parcelable gives a list holding one Bundle with int a = 1;
            // without it, a list holding a HashMap with a = 1.
            return parcelable ? toBundle((JSONObject) value) : toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            if (parcelable) {
                // An ArrayList is not itself Parcelable, so [[1]] fails here rather than producing
                // a list that cannot go into a Bundle.
                throw new JSONException("Nested arrays do not fit a Bundle");
            }
            return toList((JSONArray) value, false);
        }
        // Booleans, numbers and strings pass through as they are, or are wrapped when a Parcelable
        // is needed.
        return parcelable ? new PrimitiveParcelable(value) : value;
    }
}
