package galnofen.android.takeover;

/**
 * The plugin asked to show a takeover does not serve the requested feature.
 */
public class TakeoverFeatureNotSupportedException extends TakeoverException {

	protected TakeoverFeatureNotSupportedException(String msg) {
		super(msg);
	}

}
