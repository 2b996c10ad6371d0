/*
 * Backs the recording stop callback with CallbackProxy, where one Java method takes the context
 * and exception, and its native counterpart takes them as JSON strings next to integer references.
 */
package galnofen.bridge.screenrecorder;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.screenrecorder.StopScreenRecordingCallback;
import galnofen.bridgehelper.CallbackProxy;

public class StopScreenRecordingCallbackProxy extends CallbackProxy implements
		StopScreenRecordingCallback {

	public static interface UnityProxy {
	}

	public void onStopRecording(final CallbackContext callbackContext,
			final GalnofenException exception) {
	}

	private static native void native_onStopRecording(int javaProxyRef,
			int callbackContextRef, String callbackContextJson,
			String exceptionJson);

	public StopScreenRecordingCallbackProxy(int channelRef) {
		super(channelRef);
	}

	/**
	 * Uses the base class's no-argument constructor, so no channel reference is supplied.
	 */
	public StopScreenRecordingCallbackProxy() {
		super();
	}

}
