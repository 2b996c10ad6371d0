/*
 * Holds a process-wide debug flag, false at start, set from whether the application is built
 * debuggable and optionally copied into MEKLog. A null context leaves the flag unchanged.
 */
package com.pelvirel.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class MEKDebug {
	
	public static final boolean DEBUG_DEFAULT_VALUE = false;
	
	private static boolean DEBUG = false;
	
	public static boolean isDebug() {
		return DEBUG;
	}
	
	public static void setDebugFromAppDebuggable(Context context, boolean setLogDebug) {
		if (context != null) {
			DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (setLogDebug) {
				MEKLog.setDebugFromAppDebuggable(context);
			}
		}
	}
}
