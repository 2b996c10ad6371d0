/*
 * Wraps android.util.Log with the usual level methods. Debug and verbose messages are written only
 * when DEBUG is on, and setDebugFromAppDebuggable sets DEBUG from the app's debuggable flag.
 */
package com.pelvirel.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class MEKLog {

	private static boolean DEBUG = false;
	
	/**
	 * Tags longer than 23 characters, which Log.isLoggable can reject, are moved into the message
	 * under the tag "TAG(>23)", so a long tag X gives "X: msg", and such messages skip the level
	 * check. Shorter tags at INFO and above go through Log.isLoggable, while VERBOSE and DEBUG
	 * bypass it because DEBUG already gates them.
	 */
	private static void Log(int type, String tag, String message, Throwable throwable) {
		if (tag.length() > 23) {
			message = tag + ": " + message;
			tag = "TAG(>23)";
		} else {
		    if (type != Log.VERBOSE && type != Log.DEBUG && !Log.isLoggable(tag, type)) {
	            return;
	        }
		}
		
		// A throwable appends its stack trace; with no throwable, a null message is printed as
		// "null".
		if (throwable != null) {
			message += "\n" + Log.getStackTraceString(throwable);
		} else if (message == null) {
			message = "null";
		}
		
		Log.println(type, tag, message);
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log(Log.DEBUG, tag, msg, null);
		}
	}
	
	public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log(Log.DEBUG, tag, msg, tr);
        }
    }
	
	public static void e(String tag, String msg) {
        Log(Log.ERROR, tag, msg, null);
    }
    
    public static void e(String tag, String msg, Throwable tr) {
        Log(Log.ERROR, tag, msg, tr);
    }
	
	public static void i(String tag, String msg) {
        Log(Log.INFO, tag, msg, null);
    }
	
	public static void i(String tag, String msg, Throwable tr) {
        Log(Log.INFO, tag, msg, tr);
    }
	
	public static boolean isDebug() {
		return DEBUG;
	}
	
	/**
	 * A null context leaves DEBUG as it was.
	 */
	public static void setDebugFromAppDebuggable(Context context) {
		if (context != null) {
			DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
	}
	
	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log(Log.VERBOSE, tag, msg, null);
		}
	}
	
	public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log(Log.VERBOSE, tag, msg, tr);
        }
    }
	
	public static void w(String tag, String msg) {
        Log(Log.WARN, tag, msg, null);
    }
	
	public static void w(String tag, String msg, Throwable tr) {
        Log(Log.WARN, tag, msg, tr);
    }
    
    public static void wtf(String tag, String msg) {
        Log(Log.ASSERT, tag, msg, null);
    }
    
    public static void wtf(String tag, String msg, Throwable tr) {
        Log(Log.ASSERT, tag, msg, tr);
    }
}
