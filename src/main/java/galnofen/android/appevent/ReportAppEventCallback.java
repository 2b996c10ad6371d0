/*
 * Takes an app event: its key, its string data, an activity and the caller's callback context.
 */
package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.CallbackContext;

public interface ReportAppEventCallback {

    void onReportAppEvent(String key, Map<String, String> data, Activity transitionActivity, CallbackContext callbackContext);
}
