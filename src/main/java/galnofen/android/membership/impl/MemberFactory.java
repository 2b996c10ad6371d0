/*
 * Builds Member and MemberProfile objects from JSON and lets package code set a member's profile
 * and serialize it. It reaches Member's protected methods through a private subclass declared in
 * this package. The helpers act only on members created by generateMember: for any other member,
 * setProfile does nothing and toJson returns null.
 */
package galnofen.android.membership.impl;

import galnofen.android.GalnofenException;
import galnofen.android.membership.Member;
import galnofen.android.membership.MemberProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides means to set members properties.
 */
public class MemberFactory {
    
    public static Member generateMember(final JSONObject json) throws JSONException, GalnofenException {
        return new MemberImpl(json);
    }

    public static MemberProfile generateProfile(final JSONObject json) throws JSONException, GalnofenException {
        return new MemberProfileImpl(json);
    }
    
    public static void setProfile(final Member member, final MemberProfile profile) {
        if (member instanceof MemberImpl) {
            ((MemberImpl) member).setProfile(profile);
        }
    }
    
    public static JSONObject toJson(final Member member) throws JSONException {
        if (member instanceof MemberImpl) {
            // The profile is written under "profile" on the member's own JSON. It must be present,
            // because getProfile() is dereferenced unchecked.
            return ((MemberImpl) member).toJson().put("profile", member.getProfile().toJson());
        }
        return null;
    }

    /**
     * Overriding here puts the protected setProfile and toJson within reach of MemberFactory,
     * since Member lives in another package.
     */
    private static final class MemberImpl extends Member {
        public MemberImpl(final JSONObject json) throws JSONException, GalnofenException {
            super(json);
        }
        
        @Override
        protected void setProfile(final MemberProfile profile) {
            super.setProfile(profile);
        }
        
        @Override
        protected JSONObject toJson() throws JSONException {
            return super.toJson();
        }
    }
    
    private static class MemberProfileImpl extends MemberProfile {
        public MemberProfileImpl(final JSONObject json) throws JSONException, GalnofenException {
            super(json);
        }
    }
}
