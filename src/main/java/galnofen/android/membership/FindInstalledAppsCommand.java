/*
 * Requests the apps installed for a given member, sent to the API manager as
 * "hadesFindInstalledApps", and reports results through a FindInstalledAppsCallback. The first
 * page comes from a Member. Later pages come from a prior command plus a pagination object and
 * reuse its callback, context, invoke-all flag and member. execute() runs validation, builds
 * params (pagination when present, memberId, cargo), calls executed() and then dispatches.
 */
package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

public class FindInstalledAppsCommand
        extends MembershipCommand<FindInstalledAppsCommand, FindInstalledAppsCallback, Void> {

    private final Logger LOGGER = new Logger(FindInstalledAppsCommand.class);
    private final Member member;
    private final JSONObject pagination;

    /**
     * Builds the command for the next page. Copying the callback wiring makes the page response
     * reach the listener that started the first request.
     */
    protected FindInstalledAppsCommand(GalnofenInternal galnofen, FindInstalledAppsCommand command, JSONObject pagination) {
        super(galnofen, FindInstalledAppsCallback.class);
        this.callback = command.getCallback();
        this.callbackContext = command.getCallbackContext();
        this.invokeAllCallbacks = command.isInvokeAllCallbacks();
        this.pagination = pagination;
        this.member = command.getMember();
    }

    protected FindInstalledAppsCommand(GalnofenInternal galnofen, Member member) {
        super(galnofen, FindInstalledAppsCallback.class);
        this.member = member;
        this.pagination = null;
    }

    @Override
    public Void execute() {
        try {

            validate();

            JSONObject params = new JSONObject();
            // Only paged commands carry pagination; on a first page it is null and the key is left
            // out.
            if (pagination != null) {
                params.put("pagination", pagination);
            }

            params.put("memberId", member.getMemberId());
            // The command goes into the cargo before the cargo is placed in params, so the
            // dispatched cargo includes it.
            this.attachCommandToCargo();
            params.put("cargo", this.getCargo());
            // executed() is called before the API call, so a dispatch failure happens after the
            // command is already marked executed.
            executed();
            getApiManager().execute(
                    "hadesFindInstalledApps",
                    params);

        } catch (Exception e) {
            // Failures are reported through the callback with null results and a wrapped
            // GalnofenException. execute() still returns null.
            LOGGER.w(e);
            FindInstalledAppsCallback callback =
                    getInferredCallback();
            callback
                    .onFindInstalledApps(
                    null,
                    null,
                    getCallbackContext(),
                            ExceptionManager.newException(GalnofenException.class, e));
        } catch (Throwable t) {
            // A non-Exception Throwable is logged here without invoking the callback.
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

        // A member is required only when there is no pagination, that is, on the first page.
        if (pagination == null && member == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'member' cannot be null");
        }
    }
}
