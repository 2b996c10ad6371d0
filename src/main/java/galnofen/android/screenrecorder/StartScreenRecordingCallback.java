/*
 * Callback for the start of a screen recording and for its interruption, which also says whether a
 * preview is possible.
 */
package galnofen.android.screenrecorder;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface StartScreenRecordingCallback extends Callback {

	void onStartRecording(CallbackContext callbackContext, GalnofenException exception);

	void onInterruptRecording(boolean canPreview, CallbackContext callbackContext, GalnofenException exception);
}
