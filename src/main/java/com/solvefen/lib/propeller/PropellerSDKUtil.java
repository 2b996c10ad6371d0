/*
 * Sends the SDK's log messages to android.util.Log under one tag. Also passes the bundle, map and
 * package-info conversions through to the shared fuelutil instance.
 */
package com.solvefen.lib.propeller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelutil;

import java.util.Map;

/**
 * Logging and the conversions the SDK shares with fuelutil.
 */
public final class PropellerSDKUtil {

	private static final String LOG_TAG = "PropellerSDK";

	public enum LogLevel {
		DEBUG,
		INFO,
		WARN,
		ERROR
	}

	private PropellerSDKUtil() {
	}

	public static void log( LogLevel level, String message ) {
		log( level, null, message );
	}

	public static void log( LogLevel level, Throwable throwable, String message ) {
		// ERROR falls to the default branch along with any other level, so it logs through Log.e.
		switch( level ) {
			case DEBUG:
				Log.d( LOG_TAG, message, throwable );
				break;
			case INFO:
				Log.i( LOG_TAG, message, throwable );
				break;
			case WARN:
				Log.w( LOG_TAG, message, throwable );
				break;
			default:
				Log.e( LOG_TAG, message, throwable );
				break;
		}
	}

	/** A HashMap, or null for a null bundle. */
	public static Map<String, Object> toMap( Bundle bundle ) {
		return fuelutil.sharedInstance().toMap( bundle );
	}

	public static Bundle toBundle( Map<String, Object> map ) {
		return fuelutil.sharedInstance().toBundle( map );
	}

	public static PackageInfo getPackageInfo( Context context, String name, int flags ) {
		return fuelutil.sharedInstance().getPackageInfo( context, name, flags );
	}

	/** True when the stored user has both an ID and a token. */
	public static boolean hasValidUser( Bundle user ) {
		// TextUtils.isEmpty treats an empty string like a missing one, so an ID of "" makes the
		// user invalid.
		return user != null &&
				! TextUtils.isEmpty( user.getString( PropellerSDKUserDetail.ID.value() ) ) &&
				! TextUtils.isEmpty( user.getString( PropellerSDKUserDetail.TOKEN.value() ) );
	}

}
