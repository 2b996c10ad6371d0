package galnofen.android.membership;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONObject;

/**
 * This command allows application to update a community's profile
 */
public final class UpdateCommunityProfileCommand extends
		MembershipCommand<UpdateCommunityProfileCommand, UpdateCommunityProfileCallback, Void> {

	/**
	 * Internal protected constructor
	 * 
	 * @param core
	 *            the galnofen core instance to use
	 * @param community
	 *            the community to be updated
	 * @param communityProfile
	 *            the new profile to be set to the community
	 */
	protected UpdateCommunityProfileCommand(GalnofenInternal core,
			Community community,
			CommunityProfile communityProfile) {
		super(core, UpdateCommunityProfileCallback.class);
		this.community = community;
		this.communityProfile = communityProfile;
	}

	@Override
	public Void execute() {
		try {
			validate();
			// Bound before params are built, so the callback context can carry the community.
			bindCommunityToCargo(community);
			JSONObject params = new JSONObject();
			params.put("communityId",
					community.getCommunityId());
			// Throws when there is no current member, and that failure reaches the callback.
			params.put("memberId",
					getCurrentMemberOrThrow().getMemberId());
			// Serialized at execute time, so any edits to the profile made before execute are what
			// get sent.
			params.put("profile",
					communityProfile.toJson());

			// Attached after the other params but before the cargo is placed into params.
			attachInferredCallbackToCargo();

			params.put("cargo", getCargo());

			executed();
			getApiManager()
					.execute(
							"hadesSetCommunityProfile",
							params);
		} catch (Exception e) {
			LOGGER.w(e);
			// Passes null as the first argument on failure.
			getInferredCallback().onUpdateCommunityProfile(
					null,
					getCallbackContext(),
					ExceptionManager.newException(GalnofenException.class,
							e));
		} catch (Throwable e) {
			LOGGER.e(e);
		}
		return null;
	}

	/**
	 * Gets the community instance
	 * 
	 * @return the community to be updated with new profile
	 * @see galnofen.android.membership.CommunityProfile
	 */
	public Community getCommunity() {
		return community;
	}

	public CommunityProfile getCommunityProfile() {
		return communityProfile;
	}

	@Override
	public void validate() throws GalnofenException {
		super.validate();
		if (community == null) {
			throw ExceptionManager.newException(
					IllegalCommandStateException.class,
					"Argument 'community' cannot be null");
		}
		// The message names 'profile' even though the field is communityProfile, matching the
		// constructor parameter documented above.
		if (communityProfile == null) {
			throw ExceptionManager.newException(
					IllegalCommandStateException.class,
					"Argument 'profile' cannot be null");
		}
	}

	private final Logger LOGGER = new Logger(
			UpdateCommunityProfileCommand.class);

	private final Community community;

	private final CommunityProfile communityProfile;
}
