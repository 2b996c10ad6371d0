/*
 * Converts a MemberTarget to and from JSON with the same layout as MemberSourceSerializer: the
 * whole member under "member", with app and install ID handled outside these methods.
 */
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Member;
import galnofen.android.messaging.MemberTarget;

import org.json.JSONObject;

/**
 * Serializer for a {@link MemberTarget} object.
 * 
 */
public class MemberTargetSerializer extends BaseAddressSerializer<MemberTarget> implements Serializer<MemberTarget> {

    @Override
    public MemberTarget deserializeAddress(JSONObject json, App app, String installId, SerializerManager serializerManager)
            throws Exception {
        // getJSONObject throws JSONException when "member" is missing or not an object, so
        // deserializing fails instead of producing a target with no member.
        JSONObject memberJson = json.getJSONObject("member");
        Member member = serializerManager.deserialize(Member.class, memberJson);
        return new MemberTarget(member, installId, app);
    }

    @Override
    public Class<MemberTarget> getHandlingClass() {
        return MemberTarget.class;
    }

    @Override
    public JSONObject serializeAddress(JSONObject json, MemberTarget address, SerializerManager serializerManager) throws Exception {
        JSONObject memberJsonJSON = serializerManager.serialize(Member.class, address.getMember());
        // put replaces any existing "member" entry in the given json, and that same object is
        // returned.
        json.put("member", memberJsonJSON);
        return json;
    }

}
