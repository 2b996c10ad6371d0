package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.GalnofenUtil;
import galnofen.android.membership.impl.MembershipCommand;

/**
 * The command for setting the current member in the system.
 */
public final class SetCurrentMemberCommand
		extends
		MembershipCommand<SetCurrentMemberCommand, ChangeCurrentMemberCallback, Void> {

	/**
	 * Internal protected constructor
	 * 
	 * @param core
	 *            the galnofen core instance
	 * @param member
	 *            the member object to set as current
	 * @see Member
	 * @see ChangeCurrentMemberCallback
	 */
	protected SetCurrentMemberCommand(GalnofenInternal core, Member member) {
		super(core, ChangeCurrentMemberCallback.class);
		this.member = member;
	}

	/**
	 * (Asynchronous) Sets the member set in this command as current member. The
	 * registered callback is executed
	 * 
	 * @return void
	 */
	@Override
	public Void execute() {
		try {
			validate();
			// A null member fails in validate before this check runs; either failure reaches the
			// callback with a null member.
			GalnofenUtil.assertGalnofenReadyAndAuthorized();
			// Marked before handing off; callback, context and invokeAllCallbacks come from the
			// base command and are passed straight through.
			executed();
			membershipModule.setCurrentMember(member, callback, callbackContext,
					invokeAllCallbacks);

		} catch (Exception e) {
			LOGGER.w(e);
			// Passes null as the member, since no change took effect.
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

	public Member getMember() {
		return member;
	}

	@Override
	public void validate() throws GalnofenException {
		super.validate();
		if (member == null) {
			throw ExceptionManager.newException(
					IllegalCommandStateException.class,
					"Argument 'member' cannot be null");
		}
	}

	private final Member member;

	private final Logger LOGGER = new Logger(SetCurrentMemberCommand.class);

}
