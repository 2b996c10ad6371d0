package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;

import org.json.JSONObject;

/**
 * Storage form of an address: "installId" where the address has one, and what the concrete
 * serializer adds for its party. The app is not kept: App has nothing to write.
 */
public abstract class BaseAddressSerializer<T extends BaseAddress> implements Serializer<T> {

    public abstract T deserializeAddress(JSONObject json, App app, String installId, SerializerManager serializerManager) throws Exception;

    public abstract JSONObject serializeAddress(JSONObject json, T address, SerializerManager serializerManager) throws Exception;

    @Override
    public T deserialize(JSONObject json, SerializerManager serializerManager) throws Exception {
        return deserializeAddress(json, null, json.optString("installId", null), serializerManager);
    }

    @Override
    public JSONObject serialize(T address, SerializerManager serializerManager) throws Exception {
        JSONObject json = new JSONObject();
        json.putOpt("installId", address.getInstallId());
        return serializeAddress(json, address, serializerManager);
    }

}
