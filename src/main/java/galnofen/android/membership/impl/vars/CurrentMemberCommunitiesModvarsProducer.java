package galnofen.android.membership.impl.vars;

import java.util.Collection;

import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.vars.ModvarsProducer;
import galnofen.android.membership.Community;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link ModvarsProducer} that generates a user member community group modvars. It has the following structure: <blockquote>
 * 
 * <pre>
 * "memberCommunity": {
 *     "ids": ["communityGroupId 1", 
 *             "communityGroupId 2", 
 *             ...]
 * }
 * </pre>
 * 
 * </blockquote>
 * 
 */
public class CurrentMemberCommunitiesModvarsProducer extends ModvarsProducer {

    /**
     * Source of the current member's communities.
     */
    private final MembershipPlugin membershipPlugin;

    /**
     * Constructs a {@link CurrentMemberCommunitiesModvarsProducer}.
     * 
     * @param membershipPlugin
     *            The membership plugin.
     */
    public CurrentMemberCommunitiesModvarsProducer(MembershipPlugin membershipPlugin) {
        this.membershipPlugin = membershipPlugin;
    }

    @Override
    protected String getName() {
        // The key under which produce()'s object appears, matching the structure in the class
        // comment.
        return "memberCommunity";
    }

    @Override
    protected JSONObject produce() throws Exception {
        JSONArray array = new JSONArray();
        // A null collection is handled like an empty one, so this method always returns an object
        // holding an "ids" array, possibly empty.
        Collection<Community> currentMemberCommunities = membershipPlugin.getCurrentMemberCommunities();
        if (currentMemberCommunities != null) {
            for (Community c : currentMemberCommunities) {
                // Only the IDs are written, in iteration order; two communities with IDs "a" and
                // "b" give {"ids": ["a", "b"]}.
                array.put(c.getCommunityId());
            }
        }

        JSONObject memberCommunity = new JSONObject();
        memberCommunity.put("ids", array);
        return memberCommunity;
    }

}
