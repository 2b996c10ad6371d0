package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class PropellerSDKServerAPIMonitor {

	/**
	 * Constructs an object that encapsulates the server API description intent for passing along API call status.
	 */

	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_ACTION = "PropellerSDKServerAPIStatusUpdated";
	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_NAME = "name";
	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_SUCCESS = "success";
	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_DESCRIPTION = "description";

	private List<PropellerSDKServerAPI> mServerAPIs;
	private boolean mEnabled;

	/**
	 * Private constructor.
	 *
	 * @param serverAPIs the server APIs to monitor
	 */

	private PropellerSDKServerAPIMonitor( List<PropellerSDKServerAPI> serverAPIs ) {

		if( serverAPIs == null ) {
			mServerAPIs = new ArrayList<PropellerSDKServerAPI>();
		} else {
			// Copying keeps later changes to the caller's list from altering the monitored set. A
			// null list leaves nothing to match, so update then always returns false.
			mServerAPIs = new ArrayList<PropellerSDKServerAPI>( serverAPIs );
		}

		mEnabled = false;

	}

	/**
	 * Singleton instance management.
	 */

	private static PropellerSDKServerAPIMonitor sInstance = null;

	public static void initialize( List<PropellerSDKServerAPI> serverAPIs ) {

		// Only the first call takes effect, and lists passed to later calls are ignored.
		if( sInstance == null ) {
			sInstance = new PropellerSDKServerAPIMonitor( serverAPIs );
		}

	}

	/**
	 * Returns null until initialize has been called.
	 */
	public static PropellerSDKServerAPIMonitor instance() {

		return sInstance;

	}

	/**
	 * Private method to report a server API status update to the name, success flag and description.
	 *
	 * @param context     the current context
	 * @param name        the server API reported on
	 * @param success     the server API status to report
	 * @param description the server API description to report
	 */

	private void report( Context context, String name, boolean success, String description ) {

		Intent intent = new Intent();
		intent.setAction( PROPELLER_SDK_SERVER_API_MONITOR_INTENT_ACTION );
		intent.putExtra( PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_NAME, name );
		intent.putExtra( PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_SUCCESS, success );
		intent.putExtra( PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_DESCRIPTION, description );

		// Receivers must register with the local broadcast manager for this action. The payload is
		// carried in the name, success and description extras.
		LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );

	}

	/**
	 * Public method to enable the monitor.
	 *
	 * @param enabled the monitor enable flag
	 */

	public void setEnabled( boolean enabled ) {

		mEnabled = enabled;

	}

	/**
	 * Public method to report a status update to a URL endpoint of a monitored server API.
	 *
	 * @param activity    the activity that is updating the server API state
	 * @param endPoint    the endpoint to identify with a server API
	 * @param success     the server API status to report
	 * @param description the server API description to report
	 *
	 * @return true if the state in the monitor was updated; false otherwise
	 */

	public boolean update( Activity activity, String endPoint, boolean success, String description ) {

		// Nothing is broadcast, and false is returned, while the monitor is disabled or for a null
		// activity or an empty endpoint.
		if( ! mEnabled || activity == null || TextUtils.isEmpty( endPoint ) ) {
			return false;
		}

		boolean result = false;

		for( PropellerSDKServerAPI serverAPI : mServerAPIs ) {

			if( serverAPI == null ) {
				continue;
			}

			// The first API in list order whose prefix matches wins, so a shorter prefix listed
			// earlier shadows longer prefixes after it.
			if( endPoint.startsWith( serverAPI.endPointPrefix() ) ) {

				report( activity, serverAPI.name(), success, description );

				result = true;
				break;

			}

		}

		return result;

	}

}
