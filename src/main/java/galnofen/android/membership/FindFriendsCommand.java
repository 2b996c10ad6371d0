/*
 * Sends a find-friends request for one member through the API manager as "hadesFindFriends" and
 * reports the outcome only through a FindFriendsCallback, never through the return value. A
 * first-page command is built from a Member. Each later page is built from the earlier command
 * plus a pagination object, and it inherits that command's callback, callback context, invoke-all
 * flag and member. execute() validates, fills params with the optional pagination, the memberId
 * and the cargo, marks the command executed, then dispatches. Any Exception becomes a callback
 * with null results and a wrapped GalnofenException.
 */
package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.validation.Validation;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

public class FindFriendsCommand
        extends MembershipCommand<FindFriendsCommand, FindFriendsCallback, Void> {

    private final Logger LOGGER = new Logger(FindFriendsCommand.class);

    private final Validation<GalnofenException> validation = new Validation<GalnofenException>(GalnofenException.class);

    private final Member member;

    private final JSONObject pagination;

    protected FindFriendsCommand(GalnofenInternal galnofen, Member member) {
        super(galnofen, FindFriendsCallback.class);
        this.member = member;
        pagination = null;
    }

    /**
     * Used to build a follow-up page, so the page answer goes to the same callback and context as
     * the first request and queries the same member.
     */
    protected FindFriendsCommand(GalnofenInternal galnofen, FindFriendsCommand command, JSONObject pagination) {
        super(galnofen, FindFriendsCallback.class);
        this.callback = command.getCallback();
        this.callbackContext = command.getCallbackContext();
        this.invokeAllCallbacks = command.isInvokeAllCallbacks();
        this.member = command.getMember();
        this.pagination = pagination;
    }

    @Override
    public Void execute() {
        try {

            validate();

            JSONObject params = new JSONObject();

            // The first page leaves pagination null, so its request has no "pagination" key.
            if (pagination != null) {
                params.put("pagination", pagination);
            }
            params.put("memberId", member.getMemberId());

            // The command is attached before the cargo is copied into params, so the cargo that is
            // sent already carries it.
            this.attachCommandToCargo();
            params.put("cargo", this.getCargo());
            // executed() runs before dispatch, so it has already happened if the API call throws.
            executed();

            getApiManager().execute("hadesFindFriends", params);

        } catch (Exception e) {
            LOGGER.w(e);
            FindFriendsCallback callback = getInferredCallback();
            callback
                    .onFindFriends(
                    null,
                    null,
                    getCallbackContext(),
                            ExceptionManager.newException(GalnofenException.class, e));
        } catch (Throwable t) {
            // Throwables that are not Exceptions are only logged, and no callback is invoked for
            // them.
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

        // A paged command may lack a member; only a first-page command with a null member is
        // rejected.
        if ((pagination == null) && (member == null)) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'member' cannot be null");
        }

    }
}
