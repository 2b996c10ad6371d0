/*
 * Writes verbose and error entries under one Android log tag.
 */
package galnofen.bridgehelper;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "GalnofenBridge";

	public static void v(String message) {
		Log.v(TAG, message);
	}

	public static void e(String message, Throwable t) {
		Log.e(TAG, message, t);
	}
}
