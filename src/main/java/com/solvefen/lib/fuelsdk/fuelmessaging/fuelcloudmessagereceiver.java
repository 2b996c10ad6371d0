/*
 * Redirects each incoming GCM broadcast to fuelcloudmessageservice in this app's package, starting
 * it under a wake lock through startWakefulService and reporting RESULT_OK.
 */
package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;

public final class fuelcloudmessagereceiver extends GcmReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Start service
		startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), fuelcloudmessageservice.class.getName()))));
		setResultCode(Activity.RESULT_OK);
	}
}
