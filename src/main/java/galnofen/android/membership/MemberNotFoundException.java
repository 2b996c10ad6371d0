package galnofen.android.membership;

import galnofen.android.GalnofenException;

/**
 * This exception denotes that the given member is not registered with Galnofen
 */
public class MemberNotFoundException extends GalnofenException {

	/**
	 * Protected, so only this package or subclasses can create it.
	 */
	protected MemberNotFoundException(String msg) {
		super(msg);
	}

	protected MemberNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
