/*
 * Sends a request that makes another member the manager of a community. execute validates the
 * community and manager, binds both to the cargo and attaches the inferred callback. It then posts
 * the community id, the current member's id and the new manager's id as
 * "hadesChangeCommunityManager". Any Exception goes to onChangeCommunityManager with a null result
 * instead of being thrown.
 */
package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

/**
 * Change {@link Community} manager.
 * @see ChangeCommunityManagerCallback
 */
public class ChangeCommunityManagerCommand extends MembershipCommand<ChangeCommunityManagerCommand, ChangeCommunityManagerCallback, Void> {
    private final Logger LOGGER = new Logger(ChangeCommunityManagerCommand.class) ;

    private final Community community ;
    private final Member manager ;

    protected ChangeCommunityManagerCommand(GalnofenInternal galnofen, Community community, Member manager) {
        super(galnofen, ChangeCommunityManagerCallback.class) ;

        this.community = community ;
        this.manager = manager ;
    }
    @Override
    public Void execute() {
        try {
            validate() ;

            bindCommunityToCargo(community) ;
            bindMemberToCargo(manager) ;
            JSONObject data = new JSONObject() ;

            attachInferredCallbackToCargo() ;

            data.put("cargo", getCargo()) ;
            data.put("communityId", community.getCommunityId()) ;
            // The requesting member comes from getCurrentMemberOrThrow; if that throws, the catch
            // below reports it to the callback and no request is sent.
            data.put("memberId", getCurrentMemberOrThrow().getMemberId()) ;
            data.put("managerId", manager.getMemberId()) ;

            // executed() runs only after all data is built, so an exception while building skips
            // it.
            executed() ;
            getApiManager().execute("hadesChangeCommunityManager", data) ;
        } catch (Exception e) {
            LOGGER.w(e) ;
            getInferredCallback().onChangeCommunityManager(null, getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e)) ;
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
     * Get {@link Member}
     * @return {@link Member}
     */
    public Member getManager() {
        return manager ;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate() ;

        if (community == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'community' cannot be null") ;
        }

        if (manager == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'manager' cannot be null") ;
        }
    }
}
