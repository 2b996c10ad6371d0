/*
 * Converts communities to and from JSON by delegating to CommunityFactory, so only factory-built
 * communities produce JSON and serialize returns null for others.
 */
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Community;

import org.json.JSONObject;

/**
 * Serialize Community instances to json object and json object to
 * Community instance.
 */
public class CommunitySerializer implements Serializer<Community> {
    @Override
    public Community deserialize(final JSONObject json, final SerializerManager manager) throws Exception {
        return CommunityFactory.generateCommunity(json);
    }

    @Override
    public Class<Community> getHandlingClass() {
        return Community.class;
    }

    @Override
    public JSONObject serialize(final Community community, final SerializerManager manager) throws Exception {
        // The community's profile is included under "profile".
        return CommunityFactory.toJson(community);
    }
}
