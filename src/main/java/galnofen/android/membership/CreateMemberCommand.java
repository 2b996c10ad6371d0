package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

/**
 * Create a {@link Member} using the provided {@link Identity}. <br>
 * <br>
 * <p>
 * <table border='1' style="border-collapse: collapse;">
 * <tr>
 * <th>Event Name</th>
 * <th>Returned Object Type</th>
 * <th>Values</th>
 * </tr>
 * <tr>
 * <td>{@link CreateMemberCallback#onCreateMember(Member, Object, GalnofenException)} onCreateMember</td>
 * <td>{@link Member}</td>
 * <td>The {@link Member} that is created</td>
 * <tr>
 * </table>
 * </p>
 * @see CreateMemberCallback
 */
public class CreateMemberCommand extends MembershipCommand<CreateMemberCommand, CreateMemberCallback, Void> {
    private final Logger LOGGER = new Logger(CreateMemberCommand.class) ;
    private final Identity identity ;
    private final MemberProfile profile ;

    protected CreateMemberCommand(GalnofenInternal galnofen, Identity identity, MemberProfile profile) {
        super(galnofen, CreateMemberCallback.class) ;

        this.identity = identity ;
        this.profile = profile ;
    }
    @Override
    public Void execute() {
        try {
            // Runs first so that toJson is never reached with a null identity or profile.
            validate() ;

            JSONObject data = new JSONObject() ;

            // The callback must be on the cargo before the cargo goes into the request.
            attachInferredCallbackToCargo() ;

            data.put("cargo", getCargo()) ;

            data.put("identity", this.identity.toJson()) ;
            data.put("profile", this.profile.toJson()) ;

            // Marked executed before sending; a failure during the send is still reported to the
            // callback.
            executed() ;
            getApiManager().execute("hadesCreateMember", data) ;
        } catch (Exception e) {
            LOGGER.w(e) ;
            // Every failure, validation included, reaches the callback with a null member; nothing
            // is thrown to the caller.
            getInferredCallback().onCreateMember(null, getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e)) ;
        } catch (Throwable t) {
            LOGGER.e(t) ;
        }

        return null ;
    }
    /**
     * Get {@link Identity}
     * @return {@link Identity}
     */
    public Identity getIdentity() {
        return identity ;
    }
    /**
     * Get {@link MemberProfile}
     * @return {@link MemberProfile}
     */
    public MemberProfile getProfile() {
        return profile ;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate() ;

        if (identity == null) {
            // Both identity and profile are required, and they are checked in that order.
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'identity' cannot be null") ;
        }

        if (profile == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'profile' cannot be null") ;
        }
    }

}
