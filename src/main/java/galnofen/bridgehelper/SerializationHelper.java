/*
 * Converts in both directions. toJsonValue picks a form from the runtime type of an outgoing
 * value, and fromValue picks a conversion from the class expected for an incoming one. Whatever
 * neither recognizes goes through ObjectManager: retained on the way out, looked up by handle on
 * the way in. Arrays recurse element by element with the component type.
 */
package galnofen.bridgehelper;

import android.net.Uri;

import galnofen.android.CallbackContext;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How values cross the bridge. SDK objects cross as ObjectManager handles (a number), values as JSON
 * or text (strings, numbers, booleans, JSON, a CallbackContext as its JSON, Uri as text, Date as
 * epoch millis), enums as their ordinal, callbacks as their callback id, exceptions as
 * {"class":..,"message":..}. Lists and arrays become JSON arrays of the same forms, both ways. A
 * bridge result is {"result":..}, a thrown exception {"exception":{..}}.
 */
public class SerializationHelper {

	@SuppressWarnings("unchecked")
	public static <T, R> R serialize(T value, Class<R> target) throws JSONException {
		// A non-number form becomes 0; a handle or date millis is cut to int by intValue.
		if (target == int.class || target == Integer.class) {
			Object v = toJsonValue(value);
			return (R) Integer.valueOf(v instanceof Number ? ((Number) v).intValue() : 0);
		}
		if (target == String.class) {
			// A null value gives null rather than "null". A handle 5 gives "5", and a JSONObject
			// gives its JSON text.
			return value == null ? null : (R) String.valueOf(toJsonValue(value));
		}
		throw new IllegalArgumentException("Cannot serialize to " + target);
	}

	@SuppressWarnings("unchecked")
	public static <R, S> R deserialize(S value, TypeToken<R> type) throws Exception {
		// Only the raw type of the token is used, so generic arguments play no part.
		return (R) fromValue(value, type.getRawType());
	}

	public static String serializeAsBridgeResult(Object value) throws JSONException {
		return new JSONObject().put("result", toJsonValue(value)).toString();
	}

	public static <E extends Throwable, R> String serializeThrownException(E exception) {
		try {
			return new JSONObject().put("exception", exceptionJson(exception)).toString();
		} catch (JSONException e) {
			// Fallback used if building the JSON throws; it carries the class name but no message.
			return "{\"exception\":{\"class\":\"" + exception.getClass().getName() + "\"}}";
		}
	}

	private static JSONObject exceptionJson(Throwable exception) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("class", exception.getClass().getName());
		json.put("message", exception.getMessage() == null ? JSONObject.NULL : exception.getMessage());
		return json;
	}

	private static Object fromValue(Object value, Class<?> raw) throws Exception {
		// A JSON null and a Java null both decode to null.
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (raw == String.class) {
			// Any value becomes text; for example, the number 3 becomes "3".
			return value.toString();
		}
		if (CallbackProxy.class.isAssignableFrom(raw)) {
			int callbackId = ((Number) value).intValue();
			// getConstructor finds only a public (int) constructor, and every CallbackProxy
			// subclass passed here needs one.
			return callbackId == 0 ? null : raw.getConstructor(int.class).newInstance(callbackId);
		}
		if (raw.isEnum()) {
			// The number is used as an index into the enum constants, so an out-of-range ordinal
			// throws.
			return raw.getEnumConstants()[((Number) value).intValue()];
		}
		if (raw == Uri.class) {
			return Uri.parse(value.toString());
		}
		if (raw == JSONObject.class) {
			return new JSONObject(value.toString());
		}
		if (raw == CallbackContext.class) {
			return new CallbackContext(new JSONObject(value.toString()));
		}
		if (raw == Date.class) {
			return new Date(((Number) value).longValue());
		}
		if (raw.isArray()) {
			// Goes through toString so that both a JSON string and a JSONArray element parse; for
			// example, "[3,4]" for Member[] looks up handles 3 and 4.
			JSONArray json = new JSONArray(value.toString());
			Object array = Array.newInstance(raw.getComponentType(), json.length());
			for (int i = 0; i < json.length(); i++) {
				Array.set(array, i, fromValue(json.get(i), raw.getComponentType()));
			}
			return array;
		}
		// The value must be a Number or the cast throws; an unknown handle returns null.
		return ObjectManager.getObject(((Number) value).longValue());
	}

	private static Object toJsonValue(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray) {
			// These types are already JSON values and pass through unchanged.
			return value;
		}
		if (value instanceof CallbackContext) {
			return ((CallbackContext) value).toJson();
		}
		if (value instanceof Uri) {
			return value.toString();
		}
		if (value instanceof Date) {
			// Epoch milliseconds, which fromValue turns back into a Date.
			return ((Date) value).getTime();
		}
		if (value instanceof Enum) {
			// Ordinal, matching the index that fromValue uses.
			return ((Enum<?>) value).ordinal();
		}
		if (value instanceof CallbackProxy) {
			// Only the id crosses, and the host keeps the matching callback.
			return ((CallbackProxy) value).callbackId();
		}
		if (value instanceof Throwable) {
			return exceptionJson((Throwable) value);
		}
		if (value instanceof Collection) {
			// Each element is converted recursively, so a list of SDK objects becomes a JSON array
			// of handles.
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				array.put(toJsonValue(Array.get(value, i)));
			}
			return array;
		}
		// An object already held gets its existing handle back, and it stays referenced until the
		// host calls releaseObject.
		return ObjectManager.retainObject(value);
	}
}
