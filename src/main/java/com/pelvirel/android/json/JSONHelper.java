/*
 * Static helpers that convert between JSONObject and Bundle and that create or copy JSON objects,
 * catching exceptions instead of throwing them.
 */
package com.pelvirel.android.json;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * JSON Helper to save you from annoying org.json.JSONException.
 */
public class JSONHelper
{
  public static JSONObject copyJSONObjectNoException(JSONObject jObj)
  {
    if (jObj == null)
      return null;

    // Copies by serializing and parsing again, so the copy shares no nested objects with the
    // source.
    return newJSONObjectNoException(jObj.toString());
  }

  public static JSONObject fromBundle(Bundle bundle)
  {
    JSONObject jObject = new JSONObject();

    try
    {
      Set<String> keys = bundle.keySet();

      for (String key : keys)
      {
        Object obj = bundle.get(key);

        // Null values are skipped; a null bundle or a failing put is caught, and the keys copied
        // so far are returned.
        if (obj != null)
          jObject.put(key, obj);
      }
    }
    catch (Exception e)
    {
    }

    return jObject;
  }

  public static JSONObject newJSONObjectNoException(String jsonString)
  {
    JSONObject jObj = null;

    try
    {
      jObj = new JSONObject(jsonString);
    }
    catch (Exception e)
    {
    }

    // Null when the string is null or is not valid JSON.
    return jObj;
  }

  public static String optString(JSONObject jsonObj, String name,
      String defaultString)
  {
    // Falls back to the default when the object is null.
    if (jsonObj != null)

      return jsonObj.optString(name, defaultString);

    return defaultString;
  }

  public static Bundle toBundle(JSONObject jsonObject)
  {
    Bundle bundle = new Bundle();

    try
    {
      if (jsonObject != null)
      {
        Iterator<?> keys = jsonObject.keys();

        while (keys.hasNext())
        {
          String key = (String) keys.next();

          Object value = jsonObject.get(key);

          // Only strings, booleans, ints, floats and doubles are copied; other values, such as
          // longs, nested objects, arrays and JSON null, are dropped.
          if (value instanceof String)
            bundle.putString(key, (String) value);
          else if (value instanceof Boolean)
            bundle.putBoolean(key, ((Boolean) value).booleanValue());
          else if (value instanceof Integer)
            bundle.putInt(key, ((Integer) value).intValue());
          else if (value instanceof Float)
            bundle.putFloat(key, ((Float) value).floatValue());
          else if (value instanceof Double)
            bundle.putDouble(key, ((Double) value).doubleValue());
        }
      }
    }
    catch (Exception e)
    {
    }

    return bundle;
  }
}
