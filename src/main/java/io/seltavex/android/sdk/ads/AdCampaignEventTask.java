/*
 * Task that sends a single campaign event. When its queue starts it copies the public fields into
 * its parameters and queues one AdCampaignEventApi. It reports success unless that call flagged an
 * error, so callers must set the fields before the queue runs.
 */
package io.seltavex.android.sdk.ads;

import android.app.Activity;
import android.os.Bundle;

import com.pelvirel.android.util.MEKTask;
import com.pelvirel.android.util.MEKTaskQueue;

import io.seltavex.android.sdk.task.PcoTask;
import io.seltavex.android.sdk.task.PcoTaskResult;

public class AdCampaignEventTask extends PcoTask {
	private final static int TASKID_SENDEVENT	= -1000;
	
	public final static String TASK_NAME_SEND_EVENT = "AD_CAMPAIGN_SEND_EVENT";
	
	public String adAppId			= null;
	public String adUserIdForAuth	= null;
	public String adCampaignId		= null;
	public int adEventType			= 0;
	public Activity activity		= null;
	
	private boolean failed_ = false;
	
	public AdCampaignEventTask(Bundle parameters, PcoTask.Callback callback) {
		super(TASK_NAME_SEND_EVENT, parameters, callback);
	}
	
	@Override
	public void onMEKTaskQueueFinished(MEKTaskQueue taskQueue) {
		// failed_ is final by now, since only onMEKTaskQueueFinishedTask sets it, and the result
		// is built before delegating to super.
		result_ = new PcoTaskResult(this,  !failed_);
		super.onMEKTaskQueueFinished(taskQueue);
	}
	
	@Override
	public void onMEKTaskQueueFinishedTask(MEKTaskQueue taskQueue, MEKTask task) {		
		if ((task instanceof AdCampaignApi) == true &&
			((AdCampaignApi)task).isError() == true) {
			// Any API error cancels the rest of the queue and marks the whole task failed.
			taskQueue.cancel(true);
			failed_ = true;
		}				
	}

	@Override
	public void onMEKTaskQueuePreExecute(MEKTaskQueue taskQueue) {
		Bundle params = this.getParameters();
		
		params.putString(AdCampaignApi.REQPARAM_AD_APP_ID,			adAppId);
		params.putString(AdCampaignApi.REQPARAM_AD_OS,				"android");
		params.putString(AdCampaignApi.REQPARAM_AD_USER_ID,			adUserIdForAuth);
		params.putString(AdCampaignApi.REQPARAM_AD_CAMPAIGN_ID,		adCampaignId);		
		// The event type is sent as a decimal string, for example EVENT_CLICK becomes "1".
		params.putString(AdCampaignApi.REQPARAM_AD_EVENT_TYPE,		String.valueOf(adEventType));
		
		this.addTask(new AdCampaignEventApi(TASKID_SENDEVENT));	
	}	
}
