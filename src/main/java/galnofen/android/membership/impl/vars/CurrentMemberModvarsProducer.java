package galnofen.android.membership.impl.vars;

import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.vars.ModvarsProducer;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONObject;

/**
 * A {@link ModvarsProducer} that generates a user member modvars. It has
 * the following structure: <blockquote>
 * 
 * <pre>
 * "member": 
 *   { "memberId": "",
 *     "lastSeenCountryCode": "",
 *     ...}
 * </pre>
 * 
 * </blockquote>
 * 
 */
public class CurrentMemberModvarsProducer extends ModvarsProducer {
    
    /**
     * Member plugin.
     */
    private final MembershipPlugin plugin;
    
    /**
     * @param plugin
     *            The membership plugin.
     */
    public CurrentMemberModvarsProducer(MembershipPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected String getName() {
        // The key under which MemberFactory's member JSON appears, as in the class comment.
        return "member";
    }

    @Override
    protected JSONObject produce() throws Exception {
        Member member = plugin.getCurrentMember();
        // With no current member the result is null rather than an empty object, unlike the
        // community producer, which always returns an object.
        if(member != null)
            return MemberFactory.toJson(member);
        
        return null;
    }   
    
}
