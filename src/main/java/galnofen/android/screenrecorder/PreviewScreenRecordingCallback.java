/*
 * Callback for a screen recording preview's lifecycle: shown, dismissed or failed, each with its
 * context; only failure carries an exception.
 */
package galnofen.android.screenrecorder;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface PreviewScreenRecordingCallback extends Callback {

	void onShowPreview(CallbackContext callbackContext);

	void onDismissPreview(CallbackContext callbackContext);

	void onFailPreview(CallbackContext callbackContext, GalnofenException exception);
}
