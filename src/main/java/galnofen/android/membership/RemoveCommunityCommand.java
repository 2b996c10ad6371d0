/*
 * Builds and sends the "hadesRemoveCommunity" API call carrying the current member's id, a
 * community's id and the command's cargo. Failures before the send are reported through
 * onRemoveCommunity rather than thrown.
 */
package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

public class RemoveCommunityCommand
        extends MembershipCommand<RemoveCommunityCommand, RemoveCommunityCallback, Void> {


    protected RemoveCommunityCommand(GalnofenInternal core, Community community) {
        super(core, RemoveCommunityCallback.class);
        this.community = community;
    }

    /**
     * Never throws: an Exception reaches the callback wrapped as a GalnofenException, other
     * Throwables are only logged, and null is always returned.
     */
    @Override
    public Void execute() {
        try {
            // Validation runs first, so a null community reaches the callback before anything is
            // bound or sent.
            validate();
            bindCommunityToCargo(community);
            JSONObject params = new JSONObject();
            // The callback is attached before the cargo is put into params, so the sent cargo
            // carries it.
            attachInferredCallbackToCargo();
            params.put("cargo", getCargo());
            // Throws when no current member is set; the catch below turns that into a callback
            // error.
            params.put("memberId", getCurrentMemberOrThrow().getMemberId());
            params.put("communityId", community.getCommunityId());
            // Reached only after every parameter is built, so any earlier failure goes to the
            // callback instead.
            executed();
            getApiManager().execute("hadesRemoveCommunity", params);
        } catch (Exception e) {
            LOGGER.w(e);
            getInferredCallback().onRemoveCommunity(getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e));
        } catch (Throwable e) {
            LOGGER.e(e);
        }
        return null;
    }

    public Community getCommunity() {
        return community;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();
        if (community == null)
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'community' cannot be null");
    }

    private final Community community;

    private final Logger LOGGER = new Logger(RemoveCommunityCommand.class);
}
