package galnofen.bridgehelper;

/**
 * Base of the callback proxies: a callback that stands for one on the host's side, known there by
 * its callback id.
 */
public class CallbackProxy {

	public enum CallbackType {
		COMMAND;

		public int toOrdinal() {
			return ordinal();
		}
	}

	private final int callbackId;

	public CallbackProxy() {
		this(0);
	}

	public CallbackProxy(int callbackId) {
		this.callbackId = callbackId;
	}

	public int callbackId() {
		return callbackId;
	}

	public CallbackType callbackType() {
		return CallbackType.COMMAND;
	}
}
