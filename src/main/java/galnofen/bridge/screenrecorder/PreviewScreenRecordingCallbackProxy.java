/*
 * Puts the preview callback set on top of CallbackProxy, with Java methods for show, dismiss and
 * fail, each matched by a native declaration named for the same event. Only the fail pair carries
 * an exception, and the native side receives it as a JSON string.
 */
package galnofen.bridge.screenrecorder;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.screenrecorder.PreviewScreenRecordingCallback;
import galnofen.bridgehelper.CallbackProxy;

public class PreviewScreenRecordingCallbackProxy extends CallbackProxy
		implements PreviewScreenRecordingCallback {

	public static interface UnityProxy {
	}

	public void onShowPreview(final CallbackContext callbackContext) {
	}

	public void onDismissPreview(final CallbackContext callbackContext) {
	}

	public void onFailPreview(final CallbackContext callbackContext,
			final GalnofenException exception) {
	}

	private static native void native_onShowPreview(int javaProxyRef,
			int callbackContextRef, String callbackContextJson);

	private static native void native_onDismissPreview(int javaProxyRef,
			int callbackContextRef, String callbackContextJson);

	/**
	 * The extra exceptionJson parameter is the only difference from the show and dismiss natives.
	 */
	private static native void native_onFailPreview(int javaProxyRef,
			int callbackContextRef, String callbackContextJson,
			String exceptionJson);

	/**
	 * Hands the channel reference to the base constructor.
	 */
	public PreviewScreenRecordingCallbackProxy(int channelRef) {
		super(channelRef);
	}

	public PreviewScreenRecordingCallbackProxy() {
		super();
	}

}
