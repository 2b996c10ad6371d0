package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

/**
 * This command allows application to update the current member's profile
 */
public class UpdateMemberProfileCommand
		extends
		MembershipCommand<UpdateMemberProfileCommand, UpdateMemberProfileCallback, Void> {
	/**
	 * Internal protected constructor
	 * 
	 * @param core
	 *            the galnofen core instance to use
	 * @param profile
	 *            the new profile to be set to the current member
	 */
	protected UpdateMemberProfileCommand(GalnofenInternal core,
										 MemberProfile profile) {
		super(core, UpdateMemberProfileCallback.class);
		this.memberProfile = profile;
	}

	@Override
	public Void execute() {
		try {
			// Unlike the community commands, nothing is bound to the cargo here except the
			// callback.
			validate();

			JSONObject params = new JSONObject();
			// Targets the member current at execute time; throws when there is none, which reaches
			// the callback.
			params.put("memberId",
					getCurrentMemberOrThrow().getMemberId());
			// Serialized at execute time; age is always sent, with 0 meaning unset.
			params.put("profile", memberProfile.toJson());

            attachInferredCallbackToCargo();

			params.put("cargo", getCargo());

			executed();
			getApiManager().execute(
					"hadesSetProfile",
					params);
		} catch (Exception e) {
			LOGGER.w(e);
			// Failures are reported only through the callback, because execute never throws.
			getInferredCallback().onUpdateMemberProfile(getCallbackContext(),
					ExceptionManager.newException(GalnofenException.class,
							e));
		} catch (Throwable e) {
			LOGGER.e(e);
		}
		return null;
	}

	/**
	 * Gets the profile instance set
	 * 
	 * @return the member profile to be updated
	 * @see galnofen.android.membership.MemberProfile
	 */
	public MemberProfile getMemberProfile() {
		return memberProfile;
	}

	@Override
	public void validate() throws GalnofenException {
		super.validate();
		if (memberProfile == null) {
			throw ExceptionManager.newException(
					IllegalCommandStateException.class,
					"Argument 'profile' cannot be null");
		}
	}

	private final Logger LOGGER = new Logger(UpdateMemberProfileCommand.class);
	private final MemberProfile memberProfile;
}
