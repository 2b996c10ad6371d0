package galnofen.android.messaging;

import galnofen.android.impl.GalnofenInternal;

/**
 * Common manager for the friend request feature.
 */
public class FriendRequestMessages {
	
	/**
	 * Find friend request messages.
	 */
	public static FindFriendRequestMessagesCommand find() {
		// Every call returns a new command bound to the global GalnofenInternal instance.
		return new FindFriendRequestMessagesCommand(GalnofenInternal.getInstance());
	}
	
	/**
	 * Send a friend request.
	 */
	public static SendFriendRequestCommand send(SendableAddress target) {
		// Any SendableAddress is accepted; MemberTarget is one.
		return new SendFriendRequestCommand(GalnofenInternal.getInstance(), target);
	}
}
