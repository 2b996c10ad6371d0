package galnofen.android.impl.serializer;

import org.json.JSONObject;

/**
 * Turns one class of objects into JSON and back; registered with the SerializerManager.
 */
public interface Serializer<T> {

    T deserialize(JSONObject json, SerializerManager manager) throws Exception;

    Class<T> getHandlingClass();

    JSONObject serialize(T item, SerializerManager manager) throws Exception;
}
