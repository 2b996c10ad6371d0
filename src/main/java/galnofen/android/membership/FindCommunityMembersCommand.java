package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

/**
 * Find {@link Community} {@link Member}s. <br>
 * <br>
 * <p>
 * <table border='1' style="border-collapse: collapse;">
 * <tr>
 * <th>Event Name</th>
 * <th>Returned Object Type</th>
 * <th>Values</th>
 * </tr>
 * <tr>
 * <td>{@link FindCommunityMembersCallback#onFindCommunityMembers(List, Pagination, Object, GalnofenException)} onFindCommunityMembers</td>
 * <td>{@link List}<{@link Member}></td>
 * <td>The list of members in a {@link Community}</td>
 * <tr>
 * <tr>
 * <td>{@link FindCommunityMembersCallback#onFindCommunityMembers(List, Pagination, Object, GalnofenException)} onFindCommunityMembers</td>
 * <td>{@link Pagination}</td>
 * <td>The {@link Pagination} of {@link Community} {@link Member}s</td>
 * <tr>
 * </table>
 * </p>
 * @see FindCommunityMembersCallback
 */
public class FindCommunityMembersCommand extends MembershipCommand<FindCommunityMembersCommand, FindCommunityMembersCallback, Void> {
    private final Logger LOGGER = new Logger(FindCommunityMembersCommand.class) ;

    private final JSONObject pagination ;
    private final Community community ;

    protected FindCommunityMembersCommand(GalnofenInternal galnofen, Community community) {
        super(galnofen, FindCommunityMembersCallback.class) ;

        this.community = community ;
        // A null pagination marks the first request.
        this.pagination = null ;
    }
    /**
     * Builds a follow-up page request. It copies the callback, context, flag and community so
     * later pages report to the same listener.
     */
    protected FindCommunityMembersCommand(GalnofenInternal galnofen, FindCommunityMembersCommand command, JSONObject pagination) {
        super(galnofen, FindCommunityMembersCallback.class) ;

        this.callback = command.getCallback() ;
        this.callbackContext = command.getCallbackContext() ;
        this.invokeAllCallbacks = command.isInvokeAllCallbacks() ;
        this.community = command.getCommunity() ;
        this.pagination = pagination ;
    }
    @Override
    public Void execute() {
        try {
            validate() ;

            JSONObject data = new JSONObject() ;

            // Pagination is sent only by follow-up requests.
            if (pagination != null) {
                data.put("pagination", pagination) ;
            }
            data.put("communityId", community.getCommunityId()) ;

            // The whole command goes on the cargo, and this must happen before the cargo is put in
            // the request.
            attachCommandToCargo() ;
            data.put("cargo", getCargo()) ;

            executed() ;
            getApiManager().execute("hadesFindMembersByCommunityId", data) ;
        } catch (Exception e) {
            LOGGER.w(e) ;
            // On failure the member list and pagination are both null.
            getInferredCallback().onFindCommunityMembers(null, null, getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e)) ;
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
    @Override
    public void validate() throws GalnofenException {
        super.validate() ;

        // The community may be null only when pagination is set.
        if (pagination == null && community == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'community' cannot be null") ;
        }
    }
}
