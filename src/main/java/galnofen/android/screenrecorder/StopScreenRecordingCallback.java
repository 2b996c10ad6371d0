/*
 * Callback that receives the context and any exception when a screen recording stops.
 */
package galnofen.android.screenrecorder;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface StopScreenRecordingCallback extends Callback {

	void onStopRecording(CallbackContext callbackContext, GalnofenException exception);
}
