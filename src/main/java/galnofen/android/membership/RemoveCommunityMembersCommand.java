/*
 * Builds and sends the "hadesRemoveCommunityMembers" API call with a community id, the current
 * member's id and the ids of the members passed in, after binding the community and those members
 * to the cargo. Validation requires a community and at least one member, and every Exception from
 * then on is passed to onRemoveCommunityMembers instead of being thrown.
 */
package galnofen.android.membership;

import java.util.ArrayList;
import java.util.Collections;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoveCommunityMembersCommand
        extends MembershipCommand<RemoveCommunityMembersCommand, RemoveCommunityMembersCallback, Void> {


    protected RemoveCommunityMembersCommand(GalnofenInternal core, Community community,Member... members) {
        super(core, RemoveCommunityMembersCallback.class);
        this.community = community;
        // Members are kept in the given order and duplicates are not removed.
        Collections.addAll(this.members, members);
    }

    @Override
    public Void execute() {
        try {
            validate();
            bindCommunityToCargo(community);
            bindMembersToCargo(members);
            JSONObject params = new JSONObject();
            attachInferredCallbackToCargo();
            params.put("cargo", getCargo());
            params.put("communityId", community.getCommunityId());
            // This is the acting member's id, separate from the ids listed under "memberIds".
            params.put("memberId", getCurrentMemberOrThrow().getMemberId());
            JSONArray memberIds = new JSONArray();
            // For members A and B the array holds A's id then B's id; a null entry throws
            // NullPointerException, which the catch reports through the callback.
            for(Member mem : members){
                memberIds.put(mem.getMemberId());
            }
            params.put("memberIds", memberIds);
            executed();
            getApiManager().execute("hadesRemoveCommunityMembers", params);
        } catch (Exception e) {
            LOGGER.w(e);
            getInferredCallback().onRemoveCommunityMembers(getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e));
        } catch (Throwable e) {
            LOGGER.e(e);
        }
        return null;
    }

    public Community getCommunity() {
        return community;
    }

    public Member[] getMembers() {
        // Returns a fresh array on each call, so changing it leaves the command's list untouched.
        return members.toArray(new Member[]{});
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();
        if (community == null)
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'community' cannot be null");
        // An empty varargs call is rejected here, not when the command is built.
        if (members.size() == 0)
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'members' cannot be empty");
    }

    private final Community community;

    private final ArrayList<Member> members = new ArrayList<Member>();

    private final Logger LOGGER = new Logger(RemoveCommunityMembersCommand.class);
}
