/*
 * Makes the current member leave a community by sending "hadesLeaveCommunity" with the community
 * id and member id through the API manager. The outcome goes to a LeaveCommunityCallback, which
 * gets only the context and an error. Before the request, the community and the current member are
 * bound to the cargo and the inferred callback is attached. A missing current member, a null
 * community or a dispatch failure each reach the callback as a wrapped GalnofenException.
 */
package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

public class LeaveCommunityCommand
        extends MembershipCommand<LeaveCommunityCommand, LeaveCommunityCallback, Void> {

    private final Logger LOGGER = new Logger(LeaveCommunityCommand.class);
    private final Community community;

    protected LeaveCommunityCommand(GalnofenInternal galnofen, Community community) {
        super(galnofen, LeaveCommunityCallback.class);
        this.community = community;
    }

    @Override
    public Void execute() {
        try {

            validate();

            // Throws when there is no current member, which turns into an error callback.
            Member currentMember = getCurrentMemberOrThrow();

            // The community and member are bound to the cargo before the cargo is put into params,
            // so both travel with the request.
            bindCommunityToCargo(community);
            bindMemberToCargo(currentMember);

            JSONObject params = new JSONObject();
            this.attachInferredCallbackToCargo();
            params.put("cargo", this.getCargo());

            params.put("communityId", community.getCommunityId());
            params.put("memberId", currentMember.getMemberId());

            executed();

            getApiManager().execute("hadesLeaveCommunity", params);
        } catch (Exception e) {
            LOGGER.w(e);
            LeaveCommunityCallback callback = getInferredCallback();
            callback.onLeaveCommunity(getCallbackContext(), ExceptionManager.newException(
                    GalnofenException.class, e));
        } catch (Throwable t) {
            // Non-Exception Throwables are logged and no callback is invoked.
            LOGGER.e(t);
        }
        return null;
    }

    public Community getCommunity() {
        return community;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();

        if (community == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'community' cannot be null");
        }
    }
}
