package galnofen.android.membership;

import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.GalnofenUtil;

/**
 * This class allows the user to access Members found in Galnofen. Most methods
 * return a command object which should be executed to obtain the entities.
 */
public class Members {

	/**
	 * Creates the command for creating member
	 * 
	 * @param identity
	 *            the identity representing this user's identity
	 * @param profile
	 *            the info that describes this user
	 * @return the command will asynchronously provides a new instance of member
	 * @see CreateMemberCommand
	 */
	public static CreateMemberCommand create(Identity identity,
			MemberProfile profile) {
		// Each factory here only builds a command bound to the shared GalnofenInternal instance;
		// nothing happens until the caller executes it.
		return new CreateMemberCommand(GalnofenInternal.getInstance(), identity,
				profile);
	}

	/**
	 * Gets the command object for finding members
	 * 
	 * @return the commnad
	 * @see FindMembersCommand
	 */
	public static FindMembersCommand find() {
		return new FindMembersCommand(GalnofenInternal.getInstance());
	}

	/**
	 * Creates the command for finding or creating a member.
	 * 
	 * @param identity
	 *            the identity representing this user's identity
	 * @param profile
	 *            the info that describes this user
	 * @return the command will asynchronously provides a new instance of member
	 * @see FindOrCreateMemberCommand
	 */
	public static FindOrCreateMemberCommand findOrCreate(Identity identity,
			MemberProfile profile) {
		return new FindOrCreateMemberCommand(GalnofenInternal.getInstance(),
				identity, profile);
	}

	/**
	 * Gets the current member. Return null if not set
	 * 
	 * @return the Member
	 * @see Member
	 */
	public static Member getCurrent() {
		// Returns null both when no member is set and when the readiness check or lookup throws;
		// the error is only logged.
		Member current = null;
		try {
			// Runs first, so the module is never queried before Galnofen is ready and authorized.
			GalnofenUtil.assertGalnofenReadyAndAuthorized();
			current = MembershipModule.getModule().getCurrentMember();
		} catch (GalnofenException e) {
			LOGGER.e(e);
		}
		return current;
	}

	/**
	 * Creates the command for linking the identity to the current member
	 * 
	 * @param identity
	 *            the identity representing this user's identity
	 * @return the command to link identity to this user
	 * @see LinkIdentityCommand
	 */
	public static LinkIdentityCommand linkIdentity(Identity identity) {
		// Only the command is created here; the identity is not checked until the command
		// validates.
		return new LinkIdentityCommand(GalnofenInternal.getInstance(), identity);
	}

	/**
	 * An empty list is accepted here but is rejected when the command validates.
	 */
	public static RemoveFriendsCommand removeFriends(String... friendIds) {
		return new RemoveFriendsCommand(GalnofenInternal.getInstance(),
				friendIds);
	}

	/**
	 * Creates the command for unlinking the identity from a user
	 * 
	 * @param identity
	 *            the identity representing this user's identity
	 * @return the command to unlink identity from this user
	 * @see UnlinkIdentityCommand
	 */
	public static UnlinkIdentityCommand unlinkIdentity(Identity identity) {
		// The member is resolved when the command executes, not when it is created.
		return new UnlinkIdentityCommand(GalnofenInternal.getInstance(),
				identity);
	}

	/**
	 * Unsets the member as the current member
	 * 
	 * @return the UnsetCurrentMemberCommand wrapping the change member
	 * @see UnsetCurrentMemberCommand
	 */
	public static UnsetCurrentMemberCommand unsetCurrent() {
		return new UnsetCurrentMemberCommand(GalnofenInternal.getInstance());
	}

	/**
	 * Updates the profile of current member
	 * 
	 * @param profile
	 *            the profile that describes this user
	 * @return the command to set the updated profile
	 * @see UpdateMemberProfileCommand
	 */
	public static UpdateMemberProfileCommand updateProfile(
			MemberProfile profile) {
		// Targets whichever member is current at execute time, not when this is called.
		return new UpdateMemberProfileCommand(GalnofenInternal.getInstance(),
				profile);
	}

	private static Logger LOGGER = Logger.getLogger(Members.class);
}
