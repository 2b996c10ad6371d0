/*
 * Backs the recording start callback with CallbackProxy, giving Java methods for a started and an
 * interrupted recording, each with a native declaration. Both events carry a context and an
 * exception, and the interrupted one adds a canPreview flag.
 */
package galnofen.bridge.screenrecorder;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.screenrecorder.StartScreenRecordingCallback;
import galnofen.bridgehelper.CallbackProxy;

public class StartScreenRecordingCallbackProxy extends CallbackProxy
		implements StartScreenRecordingCallback {

	public static interface UnityProxy {
	}

	public void onStartRecording(final CallbackContext callbackContext,
			final GalnofenException exception) {
	}

	public void onInterruptRecording(final boolean canPreview,
			final CallbackContext callbackContext,
			final GalnofenException exception) {
	}

	private static native void native_onStartRecording(int javaProxyRef,
			int callbackContextRef, String callbackContextJson,
			String exceptionJson);

	/**
	 * Here canPreview comes after the context reference and before the JSON strings, while the
	 * Java method takes it as its first argument.
	 */
	private static native void native_onInterruptRecording(int javaProxyRef,
			int callbackContextRef, boolean canPreview,
			String callbackContextJson, String exceptionJson);

	/**
	 * Hands the channel reference to the base constructor.
	 */
	public StartScreenRecordingCallbackProxy(int channelRef) {
		super(channelRef);
	}

	public StartScreenRecordingCallbackProxy() {
		super();
	}

}
