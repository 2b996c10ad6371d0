/*
 * Turns each received GCM message into an Intent whose extras are the message data. It passes that
 * Intent to fuelimpl.handleCloudMessage along with an Intent for the notification activity class
 * returned by fuelmessageutil. Send errors and server-side deletions are only logged.
 */
package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.google.android.gms.gcm.GcmListenerService;

public final class fuelcloudmessageservice extends GcmListenerService
{
	private static final String LOG_TAG = "fuelcloudmessaging";

	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		Intent intent;

		Log.d(LOG_TAG, "GCM message received (" + from + "): " + data.toString());
		intent = new Intent();
		intent.putExtras(data);
		fuelimpl.handleCloudMessage(this, intent, new Intent(this, fuelmessageutil.sharedInstance().getNotificationActivityClass(this)));
	}

	@Override
	public void onSendError(String msgId, String error)
	{
		Log.d(LOG_TAG, "GCM send error (" + msgId + "): " + error);
	}

	@Override
	public void onDeletedMessages()
	{
		Log.d(LOG_TAG, "GCM server deleted collapsible pending messages");
	}

}
