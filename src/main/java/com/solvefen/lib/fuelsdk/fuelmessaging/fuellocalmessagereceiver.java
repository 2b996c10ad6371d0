package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;

/**
 * Receives the local notification alarms that fuellocalmessagemanager schedules and hands each to
 * fuelimpl, which posts it, aimed at the notification activity.
 */
public class fuellocalmessagereceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		fuelimpl.handleLocalMessage(context, intent, new Intent(context, fuelmessageutil.sharedInstance().getNotificationActivityClass(context)));
	}
}
