/*
 * Returns two device identifiers straight from the platform: the build serial and the
 * secure-settings Android ID, read through the context's content resolver.
 */
package com.pelvirel.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identifiers.
 */
public class MEKAndroidHelper {

	public static String getAndroidBuildSerial() {
		return Build.SERIAL;
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
