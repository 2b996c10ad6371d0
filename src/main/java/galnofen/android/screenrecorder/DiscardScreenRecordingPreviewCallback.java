/*
 * Callback that receives the outcome of discarding a screen recording preview, with its context
 * and any exception.
 */
package galnofen.android.screenrecorder;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface DiscardScreenRecordingPreviewCallback extends Callback {

	void onDiscardPreview(CallbackContext callbackContext, GalnofenException exception);
}
