/*
 * Looks up one member by id and passes it, or an error, to the command's callback. It has three
 * paths: the membership store when offline, the object cache when online, and a "hadesFindMember"
 * API request when the cache has no entry, with the callback attached to the cargo. The network
 * status handler is fetched from the services on each execute, not kept in a field.
 */
package galnofen.android.membership.impl;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.services.NetworkStatusHandler;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Member;
import galnofen.android.membership.MemberNotFoundException;

import org.json.JSONObject;

/**
 * Represents a command that finds a member by its memberId.
 */
public class FindOneMemberCommand extends MembershipCommand<FindOneMemberCommand, FindOneMemberCallback, Void> {
    private final Logger LOGGER = new Logger(FindOneMemberCommand.class);

    private final String memberId;

    public FindOneMemberCommand(final GalnofenInternal galnofen, final String memberId) {
        super(galnofen, FindOneMemberCallback.class);

        this.memberId = memberId;
    }

    @Override
    public Void execute() {
        try {
            validate();

            final FindOneMemberCallback callback = getInferredCallback();
            final NetworkStatusHandler handler = this.galnofen.getGalnofenServices().getNetworkStatusHandler();
            if (!handler.getNetworkStatus().isOnline()) {
                final Member member = this.membershipModule.getMembershipStore().getMember(memberId);
                // The command is marked executed before the callback in this branch and in both
                // online branches.
                executed();

                if (member != null) {
                    callback.onFindOneMember(member, callbackContext, null);
                } else {
                    // The member is null at this point, so the callback gets null plus a
                    // MemberNotFoundException naming the id.
                    callback.onFindOneMember(member, callbackContext, ExceptionManager.newException(MemberNotFoundException.class, memberId));
                }
            } else {
                final Member member = this.objectCache.getValue(Member.class, memberId);
                if (member != null) {
                    executed();
                    callback.onFindOneMember(member, this.callbackContext, null);
                } else {
                    final JSONObject data = new JSONObject();
                    attachInferredCallbackToCargo();
                    data.put("cargo", getCargo());
                    data.put("memberId", memberId);
                    executed();
                    // No callback is invoked here; it travels inside the cargo sent with the
                    // request.
                    getApiManager().execute("hadesFindMember", data);
                }
            }
        } catch (final Exception e) {
            // Any exception, including a null memberId from validate, reaches the callback as a
            // GalnofenException with a null member.
            LOGGER.w(e);
            getInferredCallback().onFindOneMember(null, getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e));
        } catch (final Throwable t) {
            // Throwables that are not Exceptions are only logged, and the callback is not told.
            LOGGER.e(t);
        }
        return null;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();

        if (memberId == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'memberId' cannot be null");
        }
    }
}
