package galnofen.android.membership;

import galnofen.android.GalnofenException;

/**
 * This exception denotes that the system is not allowed to access the profile
 */
public class MemberProfileAccessDeniedException extends GalnofenException {

	/**
	 * Protected, so only this package or subclasses can create it.
	 */
	protected MemberProfileAccessDeniedException(String msg) {
		super(msg);
	}

	protected MemberProfileAccessDeniedException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
