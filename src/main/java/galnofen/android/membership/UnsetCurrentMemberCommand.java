package galnofen.android.membership;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.GalnofenUtil;
import galnofen.android.membership.impl.MembershipCommand;

/**
 * The command for unsetting the current member in the system.
 */
public final class UnsetCurrentMemberCommand
		extends
		MembershipCommand<UnsetCurrentMemberCommand, ChangeCurrentMemberCallback, Void> {

	/**
	 * Internal protected constructor
	 * 
	 * @param core
	 *            the galnofen core instance
	 * @see Member
	 * @see ChangeCurrentMemberCallback
	 */
	protected UnsetCurrentMemberCommand(GalnofenInternal core) {
		super(core, ChangeCurrentMemberCallback.class);
	}

	/**
	 * (Asynchronous) Removes the current member. The registered callback is
	 * executed
	 * 
	 * @return void
	 */
	@Override
	public Void execute() {
		// Only the base checks apply, because there is no argument to validate.
		try {
			validate();
			GalnofenUtil.assertGalnofenReadyAndAuthorized();
			executed();
			// A null member is what unsets the current member; this uses the same callback type as
			// setting one.
			membershipModule.setCurrentMember(null, callback,
					callbackContext, invokeAllCallbacks);

		} catch (Exception e) {
			LOGGER.w(e);
			// Passes null as the member on failure, as SetCurrentMemberCommand does.
			getInferredCallback().onChangeCurrentMember(
					null,
					getCallbackContext(),
					ExceptionManager.newException(GalnofenException.class,
							e));
		} catch (Throwable e) {
			LOGGER.e(e);
		}
		return null;
	}

	private final Logger LOGGER = new Logger(UnsetCurrentMemberCommand.class);

}
