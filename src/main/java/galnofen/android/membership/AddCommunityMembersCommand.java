package galnofen.android.membership;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Add {@link Member}s to a {@link Community}.
 * @see AddCommunityMembersCallback
 */
public class AddCommunityMembersCommand extends MembershipCommand<AddCommunityMembersCommand, AddCommunityMembersCallback, Void> {
    private final Logger LOGGER = new Logger(AddCommunityMembersCommand.class) ;

    /**
     * A set, so a member passed more than once is sent once, as decided by Member's equals and
     * hashCode.
     */
    public final HashSet<Member> members = new HashSet<Member>() ;
    public final Community community ;

    protected AddCommunityMembersCommand(GalnofenInternal galnofen, Community community, Member... members) {
        super(galnofen, AddCommunityMembersCallback.class) ;

        this.community = community ;

        // Passing no members is allowed here; the empty set is rejected by validate when execute
        // runs.
        Collections.addAll(this.members, members) ;
    }
    /**
     * Add {@link Member}s
     * @param members The {@link Member}s to be added
     * @return self
     */
    public AddCommunityMembersCommand addMembers(Member... members) {
        Collections.addAll(this.members, members) ;
        return this ;
    }
    @Override
    public Void execute() {
        // Any Exception, including a validation failure, is reported to the callback as a
        // GalnofenException instead of being thrown; other Throwables are only logged.
        try {
            validate() ;

            bindCommunityToCargo(community) ;
            bindMembersToCargo(new ArrayList<Member>(members)) ;

            JSONObject data = new JSONObject() ;

            // The community, members and callback are all bound to the cargo before the cargo is
            // placed in the request.
            attachInferredCallbackToCargo() ;

            data.put("cargo", getCargo()) ;

            data.put("communityId", community.getCommunityId()) ;

            JSONArray memberIds = new JSONArray() ;
            for (Member m : members) {
                memberIds.put(m.getMemberId()) ;
            }
            data.put("memberIds", memberIds) ;

            // Marked executed before the request is handed on; an exception from the send still
            // goes to the callback.
            executed() ;
            getApiManager().execute("hadesAddCommunityMembers", data) ;
        } catch (Exception e) {
            LOGGER.w(e) ;
            getInferredCallback().onAddCommunityMembers(getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e)) ;
        } catch (Throwable t) {
            LOGGER.e(t) ;
        }

        return null ;
    }
    /**
     * Get {@link Community}
     * @return {@link Community}
     */
    public Community getCommunity() {
        return community ;
    }
    /**
     * Get {@link Member}s
     * @return {@link Member}s
     */
    public Member[] getMembers() {
        // Returns a new array in HashSet iteration order, not the order members were added.
        return members.toArray(new Member[members.size()]);
    }
    /**
     * Set {@link Member}s
     * @param members The {@link Member}s to be set
     * @return self
     */
    public AddCommunityMembersCommand setMembers(Member... members) {
        // Replaces the whole set, unlike addMembers, which appends.
        this.members.clear() ;
        Collections.addAll(this.members, members) ;
        return this ;
    }

    @Override
    public void validate() throws GalnofenException {
        // Needs a non-null community and at least one member.
        super.validate() ;

        if (community == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'community' cannot be null") ;
        }

        if (members.size() == 0) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'members' cannot be empty") ;
        }
    }
}
