/*
 * Sends a request to create a community from a profile and a starting set of members. Members are
 * kept in a HashSet, so members that are equal by Member equality become one id. execute validates
 * the command and attaches the inferred callback to the cargo. It then posts the profile JSON, the
 * current member's id and the member ids as "hadesCreateCommunity". Any Exception goes to
 * onCreateCommunity with a null community.
 */
package galnofen.android.membership;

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
 * Creates a {@link Community}. <br>
 * <br>
 * <p>
 * <table border='1' style="border-collapse: collapse;">
 * <tr>
 * <th>Event Name</th>
 * <th>Returned Object Type</th>
 * <th>Values</th>
 * </tr>
 * <tr>
 * <td>{@link CreateCommunityCallback#onCreateCommunity(Community, Object, GalnofenException)} onCreateCommunity</td>
 * <td>{@link Community}</td>
 * <td>The created {@link Community}<br>
 * <tr>
 * </table>
 * </p>
 * @see CreateCommunityCallback
 */
public class CreateCommunityCommand extends MembershipCommand<CreateCommunityCommand, CreateCommunityCallback, Void> {
    private final Logger LOGGER = new Logger(CreateCommunityCommand.class) ;

    private final HashSet<Member> members = new HashSet<Member>() ;
    private final CommunityProfile communityProfile ;

    protected CreateCommunityCommand(GalnofenInternal galnofen, CommunityProfile profile, Member... members) {
        super(galnofen, CreateCommunityCallback.class) ;

        communityProfile = profile ;

        Collections.addAll(this.members, members) ;
    }
    @Override
    public Void execute() {
        try {
            validate() ;

            JSONObject data = new JSONObject() ;

            attachInferredCallbackToCargo() ;

            data.put("cargo", getCargo()) ;

            data.put("profile", communityProfile.toJson()) ;
            // The creator's id comes from getCurrentMemberOrThrow and is sent apart from
            // memberIds. If that call throws, the catch reports it and nothing is sent.
            data.put("memberId", getCurrentMemberOrThrow().getMemberId()) ;

            // The ids follow the HashSet's iteration order, not the order they were passed in.
            JSONArray members = new JSONArray() ;
            for (Member m : this.members) {
                members.put(m.getMemberId()) ;
            }
            data.put("memberIds", members) ;

            executed() ;
            getApiManager().execute("hadesCreateCommunity", data) ;
        } catch (Exception e) {
            LOGGER.w(e) ;
            getInferredCallback().onCreateCommunity(null, getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e)) ;
        } catch (Throwable t) {
            LOGGER.e(t) ;
        }

        return null ;
    }
    /**
     * Get {@link CommunityProfile}
     * @return {@link CommunityProfile}
     */
    public CommunityProfile getCommunityProfile() {
        return communityProfile ;
    }
    /**
     * Get {@link Member}s
     * @return {@link Member}s
     */
    public Member[] getMembers() {
        return members.toArray(new Member[members.size()]);
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate() ;

        if (communityProfile == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'communityProfile' cannot be null") ;
        }

        // Calling with no members (empty varargs) fails here. execute's catch then reports the
        // failure to the callback.
        if (members.size() == 0) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'members' cannot be empty") ;
        }
    }
}
