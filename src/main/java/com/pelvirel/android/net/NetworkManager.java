/*
 * Reports whether the device has an active network that is connected, using the connectivity
 * system service; a missing service or no active network counts as offline.
 */
package com.pelvirel.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state (needs ACCESS_NETWORK_STATE).
 */
public class NetworkManager {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
