/*
 * Finds the communities a member belongs to and delivers them through a
 * FindMemberCommunitiesCallback. It takes one of two paths. When the device is offline and the
 * member is the current member, it reads the list from the membership store and calls back at
 * once. Otherwise it sends "hadesFindCommunitiesByMemberId" through the API manager with an
 * optional pagination, the memberId and the cargo. Paged commands come from a prior command and
 * inherit its callback, context, invoke-all flag and member. Exceptions from either path reach the
 * callback as a wrapped GalnofenException with null results.
 */
package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

public class FindMemberCommunitiesCommand
        extends MembershipCommand<FindMemberCommunitiesCommand, FindMemberCommunitiesCallback, Void> {

    private final Logger LOGGER = new Logger(FindMemberCommunitiesCommand.class);
    private final Member member;
    private final JSONObject pagination;

    protected FindMemberCommunitiesCommand(GalnofenInternal galnofen, Member member) {
        super(galnofen, FindMemberCommunitiesCallback.class);
        this.member = member;
        this.pagination = null;
    }

    /**
     * Next-page constructor. It reuses the earlier command's callback wiring and member so every
     * page goes to the same listener.
     */
    protected FindMemberCommunitiesCommand(GalnofenInternal galnofen, FindMemberCommunitiesCommand command, JSONObject pagination) {
        super(galnofen, FindMemberCommunitiesCallback.class);
        this.pagination = pagination;
        this.callback = command.getCallback();
        this.callbackContext = command.getCallbackContext();
        this.invokeAllCallbacks = command.isInvokeAllCallbacks();
        this.member = command.getMember();


    }

    @Override
    public Void execute() {
        try {

            validate();

            // Both conditions must hold to read locally. Offline but asking about another member
            // still takes the network branch, and online about the current member also goes
            // remote.
            if ((!galnofen.getGalnofenServices().getNetworkStatusHandler().getNetworkStatus()
                    .isOnline()) && member.getMemberId().equals(
                    membershipModule.getCurrentMember().getMemberId())) {
                // if not online, just fetch from local storage

                ArrayList<Community> remoteResult
                        =
                        membershipModule.getMembershipStore().getMemberCommunities(member.getMemberId());

                // In the local path the callback runs synchronously inside execute(), after
                // executed() has been called.
                FindMemberCommunitiesCallback callback = getInferredCallback();
                executed();

                // The stored list is passed as the result with null for the second argument and no
                // error. Pagination is not used on this path.
                callback.onFindMemberCommunities(
                        remoteResult,
                        null,
                        callbackContext,
                        null);
            } else {

                JSONObject params = new JSONObject();
                if (pagination != null) {
                    // Pagination is added only for follow-up pages.
                    params.put("pagination", pagination);
                }

                params.put("memberId", member.getMemberId());
                // The command is attached to the cargo before the cargo is put into params, so the
                // request carries it.
                this.attachCommandToCargo();
                params.put("cargo", this.getCargo());
                executed();

                getApiManager().execute("hadesFindCommunitiesByMemberId", params);
            }
        } catch (Exception e) {
            LOGGER.w(e);
            FindMemberCommunitiesCallback callback = getInferredCallback();
            callback
                    .onFindMemberCommunities(
                            null,
                            null,
                            getCallbackContext(),
                            ExceptionManager.newException(GalnofenException.class, e));
        } catch (Throwable t) {
            // Non-Exception Throwables are logged only; no callback fires.
            LOGGER.e(t);
        }
        return null;
    }

    public Member getMember() {
        return member;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();

        // Without pagination a member must be given; paged commands may pass with a null member
        // here.
        if (pagination == null && member == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'member' cannot be null");
        }
    }

}
