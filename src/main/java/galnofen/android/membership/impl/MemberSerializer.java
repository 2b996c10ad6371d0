/*
 * Converts members to and from JSON through MemberFactory, so only factory-built members
 * serialize, and serialize yields null for any other Member.
 */
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Member;

import org.json.JSONObject;

/**
 * Serializes Member instances to json objects and back.
 */
public class MemberSerializer implements Serializer<Member> {
    @Override
    public Member deserialize(final JSONObject json, final SerializerManager manager) throws Exception {
        return MemberFactory.generateMember(json);
    }

    @Override
    public Class<Member> getHandlingClass() {
        return Member.class;
    }

    @Override
    public JSONObject serialize(final Member item, final SerializerManager manager) throws Exception {
        // The member's profile is written under "profile".
        return MemberFactory.toJson(item);
    }
}
