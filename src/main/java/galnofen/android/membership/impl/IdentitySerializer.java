/*
 * Converts Identity objects to and from JSON using Identity's own JSON constructor and toJson,
 * without any factory.
 */
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Identity;

import org.json.JSONObject;

/**
 * Serializes Identity instances to json objects and back.
 */
public class IdentitySerializer implements Serializer<Identity> {
    @Override
    public Identity deserialize(final JSONObject json, final SerializerManager manager) throws Exception {
        return new Identity(json);
    }

    @Override
    public Class<Identity> getHandlingClass() {
        return Identity.class;
    }

    @Override
    public JSONObject serialize(final Identity item, final SerializerManager manager) throws Exception {
        // Any Identity is serialized here, not only ones built by a factory as with members and
        // communities.
        return item.toJson();
    }
}
