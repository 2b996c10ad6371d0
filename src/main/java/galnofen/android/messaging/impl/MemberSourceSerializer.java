/*
 * Converts a MemberSource to and from JSON by nesting the full member, serialized by the
 * SerializerManager, under the "member" key; app and install ID are passed in separately.
 */
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Member;
import galnofen.android.messaging.MemberSource;

import org.json.JSONObject;

/**
 * Serializer for a {@link MemberSource} object.
 * 
 */
public class MemberSourceSerializer extends BaseAddressSerializer<MemberSource> implements Serializer<MemberSource> {

    @Override
    public MemberSource deserializeAddress(JSONObject json, App app, String installId, SerializerManager serializerManager)
            throws Exception {
        // Throws JSONException when "member" is absent or not an object.
        JSONObject memberJson = json.getJSONObject("member");
        Member member = serializerManager.deserialize(Member.class, memberJson);
        // The MemberSource constructors are protected, so the package subclass from
        // MemberAddressFactory is built instead; callers see it as a MemberSource.
        return new MemberAddressFactory.MemberSourceImpl(member, installId, app);
    }

    @Override
    public Class<MemberSource> getHandlingClass() {
        return MemberSource.class;
    }

    @Override
    public JSONObject serializeAddress(JSONObject json, MemberSource address, SerializerManager serializerManager) throws Exception {
        JSONObject memberJsonJSON = serializerManager.serialize(Member.class, address.getMember());
        json.put("member", memberJsonJSON);
        return json;
    }

}
