package galnofen.android.membership;

import galnofen.android.GalnofenException;

/**
 * This exception denotes that the given member already exists in Galnofen.
 */
public class MemberAlreadyExistsException extends GalnofenException {

	/**
	 * Protected, so only this package or subclasses can create it.
	 */
	protected MemberAlreadyExistsException(String msg) {
		super(msg);
	}

	protected MemberAlreadyExistsException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
