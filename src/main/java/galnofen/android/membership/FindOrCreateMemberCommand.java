/*
 * Asks the server, through the "hadesFindOrCreateMember" operation, to find the member for an
 * identity or create one from a profile. The outcome is delivered through a
 * FindOrCreateMemberCallback. execute() validates that a profile with a name and an identity are
 * present, attaches the inferred callback to the cargo, serializes identity and profile into
 * params, marks the command executed and dispatches. A failure at any of those steps is reported
 * to the callback with a null member, false and a wrapped GalnofenException.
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

public class FindOrCreateMemberCommand
        extends MembershipCommand<FindOrCreateMemberCommand, FindOrCreateMemberCallback, Void> {

    private final Logger LOGGER = new Logger(FindOrCreateMemberCommand.class);

    private final Validation<GalnofenException> validation = new Validation<GalnofenException>(GalnofenException.class);

    private final Identity identity;

    private final MemberProfile profile;

    protected FindOrCreateMemberCommand(
            GalnofenInternal galnofen,
            Identity identity,
            MemberProfile profile) {
        super(galnofen, FindOrCreateMemberCallback.class);
        this.identity = identity;
        this.profile = profile;
    }

    @Override
    public Void execute() {
        try {

            validate();

            JSONObject params = new JSONObject();

            // Unlike the find commands, this one attaches the inferred callback, not the command,
            // to the cargo.
            this.attachInferredCallbackToCargo();
            params.put("cargo", this.getCargo());
            // identity.toJson() yields {"provider": ..., "id": ...}.
            params.put("identity", identity.toJson());

            // The profile is serialized here, so setAge and setGender calls count only if they
            // happen before execute().
            params.put("profile", profile.toJson());
            executed();
            getApiManager().execute("hadesFindOrCreateMember", params);
        } catch (Exception e) {
            LOGGER.w(e);
            FindOrCreateMemberCallback callback = getInferredCallback();
            callback
                    .onFindOrCreateMember(
                            null,
                            false,
                            getCallbackContext(),
                            ExceptionManager.newException(GalnofenException.class, e));
        }
        return null;
    }

    public Identity getIdentity() {
        return identity;
    }

    public MemberProfile getProfile() {
        return profile;
    }

    /**
     * Changes the MemberProfile object passed to the constructor in place, so the caller's
     * reference sees the change too.
     */
    public FindOrCreateMemberCommand setAge(int age) {
        profile.setAge(age);
        return this;
    }

    public FindOrCreateMemberCommand setGender(MemberProfile.Gender gender) {
        profile.setGender(gender);
        return this;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();
        // The null check on profile comes before getName(), which would otherwise be called on
        // null.
        if (profile == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'profile' cannot be null");
        }

        // A profile without a name is rejected as invalid.
        if (profile.getName() == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'profile' is invalid");
        }

        if (identity == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Argument 'identity' cannot be null");
        }

    }
}
