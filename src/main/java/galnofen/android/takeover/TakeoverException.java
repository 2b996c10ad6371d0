package galnofen.android.takeover;

import galnofen.android.GalnofenException;

/**
 * A takeover could not be shown.
 */
public class TakeoverException extends GalnofenException {

	protected TakeoverException(String msg) {
		super(msg);
	}

}
