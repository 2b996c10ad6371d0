/*
 * Keeps the SDK's small persistent state in separate SharedPreferences files, one file for each
 * kind of data. User details and dynamic data go through store and load, which turn a whole map
 * into one file and the file back into a Bundle. The notifications mask and notification icon each
 * keep a single int under KEY_DATA. The application file holds the launch activity and icon.
 */
package com.solvefen.lib.propeller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

/**
 * The SDK's preference files, "<package>.psdk<qualifier>", in the one-preference-per-key form
 * that fuelstorage reads back: user details, the application's launch activity and icon, the
 * enabled notifications mask, the notification icon and the server's dynamic data.
 */
final class PropellerSDKStorage {

	/**
	 * Each qualifier is appended to "<package>.psdk" to name its own file, so ".user_details"
	 * gives "<package>.psdk.user_details".
	 */
	private static final String USER_DETAILS = ".user_details";
	private static final String APPLICATION = ".application";
	private static final String ENABLED_NOTIFICATIONS_MASK = ".enabled_notifications_mask";
	private static final String NOTIFICATION_ICON = ".notification_icon";
	private static final String DYNAMIC_DATA = ".dynamic_data";
	/**
	 * The key of the one value held in the mask file and in the icon file.
	 */
	private static final String KEY_DATA = "data";

	private PropellerSDKStorage() {
	}

	/**
	 * Going through the application context gives the same file whichever Context the caller
	 * passes.
	 */
	private static SharedPreferences preferences( Context context, String qualifier ) {
		Context applicationContext = context.getApplicationContext();
		return applicationContext.getSharedPreferences( applicationContext.getPackageName() + ".psdk" + qualifier, Context.MODE_PRIVATE );
	}

	/**
	 * A missing or empty file gives an empty Bundle, never null.
	 */
	private static Bundle load( Context context, String qualifier ) {
		Bundle bundle = new Bundle();
		// Only String, Integer, Long, Float and Boolean entries are copied; a stored value of any
		// other type, such as a string set, is skipped.
		for( Map.Entry<String, ?> entry : preferences( context, qualifier ).getAll().entrySet() ) {
			Object value = entry.getValue();
			if( value instanceof String ) {
				bundle.putString( entry.getKey(), (String)value );
			} else if( value instanceof Integer ) {
				bundle.putInt( entry.getKey(), (Integer)value );
			} else if( value instanceof Long ) {
				bundle.putLong( entry.getKey(), (Long)value );
			} else if( value instanceof Float ) {
				bundle.putFloat( entry.getKey(), (Float)value );
			} else if( value instanceof Boolean ) {
				bundle.putBoolean( entry.getKey(), (Boolean)value );
			}
		}
		return bundle;
	}

	/** Replaces the file's content with the values; a null value is left out. */
	private static boolean store( Context context, String qualifier, Map<String, Object> values ) {
		// The editor applies clear before the puts on commit, so the file ends up holding exactly
		// the map's non-null entries. A null map leaves the file empty.
		SharedPreferences.Editor editor = preferences( context, qualifier ).edit().clear();
		if( values != null ) {
			for( Map.Entry<String, Object> entry : values.entrySet() ) {
				Object value = entry.getValue();
				if( value instanceof String ) {
					editor.putString( entry.getKey(), (String)value );
				} else if( value instanceof Integer ) {
					editor.putInt( entry.getKey(), (Integer)value );
				} else if( value instanceof Long ) {
					editor.putLong( entry.getKey(), (Long)value );
				} else if( value instanceof Number ) {
					editor.putFloat( entry.getKey(), ( (Number)value ).floatValue() );
				} else if( value instanceof Boolean ) {
					editor.putBoolean( entry.getKey(), (Boolean)value );
				} else if( value != null ) {
					editor.putString( entry.getKey(), value.toString() );
				}
			}
		}
		// commit writes synchronously and returns false when the write fails.
		return editor.commit();
	}

	static Bundle loadUserDetails( Context context ) {
		return load( context, USER_DETAILS );
	}

	static boolean storeUserDetails( Context context, Map<String, Object> userDetails ) {
		return store( context, USER_DETAILS, userDetails );
	}

	static boolean storeApplication( Context context, String launchActivity, int icon ) {
		// Adds both keys without clearing the file, so any other keys in it stay.
		preferences( context, APPLICATION ).edit().putString( "applicationLaunchActivity", launchActivity ).putInt( "applicationIcon", icon ).commit();
		return true;
	}

	static int loadEnabledNotificationsMask( Context context, int defaultMask ) {
		// Gives defaultMask when no mask has been stored yet.
		return preferences( context, ENABLED_NOTIFICATIONS_MASK ).getInt( KEY_DATA, defaultMask );
	}

	static boolean storeEnabledNotificationsMask( Context context, int mask ) {
		return preferences( context, ENABLED_NOTIFICATIONS_MASK ).edit().putInt( KEY_DATA, mask ).commit();
	}

	static boolean storeNotificationIcon( Context context, int icon ) {
		return preferences( context, NOTIFICATION_ICON ).edit().putInt( KEY_DATA, icon ).commit();
	}

	static Bundle loadDynamicData( Context context ) {
		return load( context, DYNAMIC_DATA );
	}

	static boolean storeDynamicData( Context context, Map<String, Object> dynamicData ) {
		return store( context, DYNAMIC_DATA, dynamicData );
	}

}
