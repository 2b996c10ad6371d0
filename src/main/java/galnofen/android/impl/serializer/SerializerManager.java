/*
 * Keeps one serializer per handled class and routes serialize and deserialize calls to it,
 * wrapping every failure in a GalnofenException.
 */
package galnofen.android.impl.serializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;

import org.json.JSONObject;

/**
 * The serializers by the class they handle. A CallbackContext serializer is always there.
 */
public class SerializerManager {

    /**
     * Keyed by exact class, so a subclass does not find its parent's serializer; registering a
     * second serializer for a class replaces the first.
     */
    private final Map<Class<?>, Serializer<?>> serializers = new ConcurrentHashMap<Class<?>, Serializer<?>>();

    public SerializerManager() {
        // Registered at construction, so CallbackContext works with no setup; a later register for
        // CallbackContext replaces this one.
        register(new Serializer<CallbackContext>() {
            @Override
            public CallbackContext deserialize(JSONObject json, SerializerManager manager) {
                return new CallbackContext(json);
            }

            @Override
            public Class<CallbackContext> getHandlingClass() {
                return CallbackContext.class;
            }

            @Override
            public JSONObject serialize(CallbackContext item, SerializerManager manager) {
                return item.toJson();
            }
        });
    }

    public void register(Serializer<?> serializer) {
        serializers.put(serializer.getHandlingClass(), serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> Serializer<T> get(Class<T> cls) throws GalnofenException {
        Serializer<T> serializer = (Serializer<T>) serializers.get(cls);
        if (serializer == null) {
            throw ExceptionManager.newException(GalnofenException.class, "No serializer for " + cls.getName());
        }
        return serializer;
    }

    public <T> JSONObject serialize(Class<T> cls, T item) throws GalnofenException {
        try {
            // The lookup is inside the try, so a missing serializer comes out as a
            // GalnofenException wrapping the "No serializer" one.
            return get(cls).serialize(item, this);
        } catch (Exception e) {
            throw ExceptionManager.newException(GalnofenException.class, e);
        }
    }

    public <T> T deserialize(Class<T> cls, JSONObject json) throws GalnofenException {
        try {
            return get(cls).deserialize(json, this);
        } catch (Exception e) {
            throw ExceptionManager.newException(GalnofenException.class, e);
        }
    }
}
