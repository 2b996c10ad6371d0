/*
 * Builds Community and CommunityProfile objects from JSON and gives package code a way to set a
 * community's manager id and profile and to serialize it. The nested subclasses re-declare
 * Community's protected members inside this package so the static helpers can reach them. The
 * helpers therefore act only on instances created here: for any other Community the setters do
 * nothing and toJson returns null.
 */
package galnofen.android.membership.impl;

import galnofen.android.GalnofenException;
import galnofen.android.membership.Community;
import galnofen.android.membership.CommunityProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFactory {
    
    public static Community generateCommunity(final JSONObject json) throws JSONException, GalnofenException {
        return new CommunityImpl(json);
    }
    
    public static CommunityProfile generateProfile(final JSONObject json) throws JSONException, GalnofenException {
        return new CommunityProfileImpl(json);
    }
    
    public static void setManagerId(final Community community, final String managerId) {
        if (community instanceof CommunityImpl) {
            ((CommunityImpl) community).setManagerId(managerId);
        }
    }

    public static void setProfile(final Community community, final CommunityProfile profile) {
        if (community instanceof CommunityImpl) {
            ((CommunityImpl) community).setProfile(profile);
        }
    }

    /**
     * The profile is serialized on its own and stored under "profile" in the object returned by
     * the community's toJson. A profile must be set, because getProfile() is dereferenced without
     * a check.
     */
    public static JSONObject toJson(final Community community) throws JSONException {
        if (community instanceof CommunityImpl) {
            return ((CommunityImpl) community).toJson().put("profile", community.getProfile().toJson());
        }
        // Communities of any other class produce no JSON.
        return null;
    }
    
    /**
     * Community lives in another package, so overriding its protected methods in a class declared
     * here is what lets CommunityFactory call them.
     */
    private static final class CommunityImpl extends Community {
        public CommunityImpl(final JSONObject json) throws JSONException, GalnofenException {
            super(json);
        }
        
        @Override
        protected void setManagerId(final String managerId) {
            super.setManagerId(managerId);
        }
        
        @Override
        protected void setProfile(final CommunityProfile profile) {
            super.setProfile(profile);
        }
        
        @Override
        protected JSONObject toJson() throws JSONException {
            return super.toJson();
        }
    }
    
    private static class CommunityProfileImpl extends CommunityProfile {
        public CommunityProfileImpl(final JSONObject json) throws JSONException, GalnofenException {
            super(json);
        }
    }
}
