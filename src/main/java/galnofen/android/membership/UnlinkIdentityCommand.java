package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

/**
 * This command allows application to unlink the identity associated to the
 * current member see Members see Member see Identity see
 * UnlinkIdentityCallback
 */
public class UnlinkIdentityCommand
		extends
		MembershipCommand<UnlinkIdentityCommand, UnlinkIdentityCallback, Void> {
	/**
	 * Internal protected constructor
	 * 
	 * @param core
	 *            the galnofen core instance to use
	 * @param identity
	 *            the identity instance to be unlinked from the current member
	 */
	protected UnlinkIdentityCommand(GalnofenInternal core, Identity identity) {
		super(core, UnlinkIdentityCallback.class);
		this.identity = identity;
	}

	@Override
	public Void execute() {
		try {
			this.validate();
			JSONObject params = new JSONObject();
			// The current member's id goes under "id" here, not "memberId" as in the other
			// commands, and this throws when there is no current member.
			params.put("id",
					this.getCurrentMemberOrThrow().getMemberId());

			this.attachInferredCallbackToCargo();

			params.put("cargo", this.getCargo());
			// Serialized at execute time; if toJson throws, the error reaches the callback.
			params.put("identity",
					identity.toJson());
			executed();

			this.getApiManager()
					.execute(
							"hadesUnlinkIdentity",
							params);
		} catch (Exception e) {
			LOGGER.w(e);
			// Failures are reported through the same callback that a successful unlink would
			// reach.
			getInferredCallback().onUnlinkIdentity(
					getCallbackContext(),
					ExceptionManager.newException(GalnofenException.class,
							e));
		} catch (Throwable e) {
			LOGGER.e(e);
		}
		return null;
	}

	/**
	 * Gets the identity instance specified
	 * 
	 * @return the identity to be unlinked
	 * @see Identity
	 */
	public Identity getIdentity() {
		return identity;
	}

	@Override
	public void validate() throws GalnofenException {
		super.validate();
		if (identity == null) {
			throw ExceptionManager.newException(
					IllegalCommandStateException.class,
					"Argument 'identity' cannot be null");
		}
	}

	private final Logger LOGGER = new Logger(UnlinkIdentityCommand.class);
	private final Identity identity;
}
