/*
 * Links an extra identity to the current member by sending "hadesLinkIdentity" through the API
 * manager, with the member id under "id", the identity JSON and the cargo carrying the inferred
 * callback. The command needs an identity at validation and a current member at execution. The
 * outcome is reported through a LinkIdentityCallback.
 */
package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

public class LinkIdentityCommand
        extends MembershipCommand<LinkIdentityCommand, LinkIdentityCallback, Void> {

    private final Logger LOGGER = new Logger(LinkIdentityCommand.class);

    private final Identity identity;

    protected LinkIdentityCommand(GalnofenInternal galnofen, Identity identity) {
        super(galnofen, LinkIdentityCallback.class);
        this.identity = identity;
    }

    @Override
    public Void execute() {
        try {

            validate();

            JSONObject params = new JSONObject();

            // The key is "id", not "memberId" as in the find commands. With no current member this
            // throws before anything is sent.
            params.put("id", getCurrentMemberOrThrow().getMemberId());
            this.attachInferredCallbackToCargo();
            params.put("cargo", this.getCargo());
            // Sent as {"provider": ..., "id": ...} from Identity.toJson().
            params.put("identity", identity.toJson());
            executed();
            getApiManager().execute("hadesLinkIdentity", params);

        } catch (Exception e) {
            // Failures reach the callback as a wrapped GalnofenException. Nothing is thrown to the
            // caller.
            LOGGER.w(e);
            LinkIdentityCallback callback = getInferredCallback();
            callback.onLinkIdentity(getCallbackContext(), ExceptionManager.newException(
                    GalnofenException.class, e));
        } catch (Throwable t) {
            // Throwables that are not Exceptions are only logged.
            LOGGER.e(t);
        }
        return null;
    }

    public Identity getIdentity() {
        return identity;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();

        // Only the identity is checked here; the current member is checked later, in execute().
        if (identity == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'identity' cannot be null");
        }
    }
}
