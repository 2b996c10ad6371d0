/*
 * Adapts the discard-preview callback to the CallbackProxy base, pairing a Java callback method
 * with a native declaration of the same event.
 */
package galnofen.bridge.screenrecorder;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.screenrecorder.DiscardScreenRecordingPreviewCallback;
import galnofen.bridgehelper.CallbackProxy;

public class DiscardScreenRecordingPreviewCallbackProxy extends
		CallbackProxy implements DiscardScreenRecordingPreviewCallback {

	public static interface UnityProxy {
	}

	public void onDiscardPreview(final CallbackContext callbackContext,
			final GalnofenException exception) {
	}

	/**
	 * The native side takes the context and exception as JSON strings next to integer references,
	 * so only primitives and strings cross this boundary.
	 */
	private static native void native_onDiscardPreview(int javaProxyRef,
			int callbackContextRef, String callbackContextJson,
			String exceptionJson);

	/**
	 * Passes the channel reference straight to the CallbackProxy base.
	 */
	public DiscardScreenRecordingPreviewCallbackProxy(int channelRef) {
		super(channelRef);
	}

	/**
	 * Relies on the base class's no-argument constructor, so no channel reference is given.
	 */
	public DiscardScreenRecordingPreviewCallbackProxy() {
		super();
	}

}
