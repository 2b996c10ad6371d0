/*
 * Converts a CommunityTarget to and from JSON by nesting its community under the "community" key
 * and handing the community itself to the SerializerManager. App and install ID arrive as
 * parameters, so only the community is handled here.
 */
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Community;
import galnofen.android.messaging.CommunityTarget;

import org.json.JSONObject;

/**
 * Serializer for a {@link CommunityTarget} object.
 * 
 */
public class CommunityTargetSerializer extends BaseAddressSerializer<CommunityTarget> implements Serializer<CommunityTarget> {

    @Override
    public CommunityTarget deserializeAddress(JSONObject json, App app, String installId, SerializerManager serializerManager)
            throws Exception {
        // getJSONObject throws JSONException if "community" is missing or not an object, so
        // deserializing fails instead of producing a target without a community.
        JSONObject communityJson = json.getJSONObject("community");
        Community community = serializerManager.deserialize(Community.class, communityJson);
        return new CommunityTarget(community, installId, app);
    }

    @Override
    public Class<CommunityTarget> getHandlingClass() {
        return CommunityTarget.class;
    }

    @Override
    public JSONObject serializeAddress(JSONObject json, CommunityTarget address, SerializerManager serializerManager) throws Exception {
        JSONObject communityJson = serializerManager.serialize(Community.class, address.getCommunity());
        json.put("community", communityJson);
        return json;
    }

}
