/*
 * Runs a three-step queue to load campaigns: a device ID lookup, a location lookup, then the fetch
 * call. Each lookup's result is written into the queue's parameter bundle, which the fetch reads
 * when it builds its query. The fetch is added after the two lookups that feed it. The fetched
 * list is copied into campaignList, and success means no AdCampaignApi step reported an error.
 */
package io.seltavex.android.sdk.ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.pelvirel.android.location.LocationTask;
import com.pelvirel.android.util.MEKTask;
import com.pelvirel.android.util.MEKTaskQueue;

import io.seltavex.android.sdk.content.DeviceID;
import io.seltavex.android.sdk.task.PcoTask;
import io.seltavex.android.sdk.task.PcoTaskResult;

import java.util.ArrayList;

class AdCampaignFetchTask extends PcoTask {
	private final static int TASKID_GETDEVICEID		= -1000;
	private final static int TASKID_GETLOCATION		= -1001;	
	private final static int TASKID_FETCHCAMPAIGNS = -1002;
	
	public final static String TASK_NAME_FETCH_CAMPAIGNS = "AD_CAMPAIGN_FETCH_CAMPAIGNS";
	
	public Context appContext = null;
	public String adAppId = null;
	public String adUserIdForAuth	=	null;
	public ArrayList<AdCampaign> campaignList = null;
	
	private boolean failed_ = false;
	
	public AdCampaignFetchTask(Bundle parameters, PcoTask.Callback callback) {
		super(TASK_NAME_FETCH_CAMPAIGNS, parameters, callback);
	}

	@Override
	public void onMEKTaskQueueFinished(MEKTaskQueue taskQueue) {		
		  result_ = new PcoTaskResult(this,  !failed_);  
		  super.onMEKTaskQueueFinished(taskQueue);
	 }
	 
	 @Override
	 public void onMEKTaskQueueFinishedTask(MEKTaskQueue taskQueue, MEKTask task) {		  
		  // Only AdCampaignApi steps can fail the task here; the device ID and location tasks are
		  // not of that type.
		  if ((task instanceof AdCampaignApi) == true &&
		   ((AdCampaignApi)task).isError() == true) {
			   
		   taskQueue.cancel(true);
		   failed_ = true;
		  }
		  
		  // After a failure the remaining results are ignored, so campaignList stays null.
		  if (failed_ == false) {
		   Bundle params = taskQueue.getParameters();
		   switch(task.getId()) {
		   	case TASKID_GETDEVICEID:
		   		DeviceID deviceId = ((DeviceID.DeviceIDTask)task).getDeviceID();
		   		// The ad user ID is derived from the V2 device ID and replaces any value set in
		   		// adUserIdForAuth earlier.
		   		adUserIdForAuth = createGuestAuthString(deviceId.getDeviceID(DeviceID.IDVersion.V2), "V2");
		   		
				params.putString(AdCampaignApi.REQPARAM_AD_USER_ID, adUserIdForAuth);
				break;
				
			case TASKID_GETLOCATION:
				LocationTask locTask = (LocationTask)task;
				Location location = locTask.getLocation();
				// Without a location, the latitude and longitude parameters stay unset and
				// getRequestURLQuery leaves them out.
				if (location != null) {
					params.putString(AdCampaignApi.REQPARAM_LOCATION_LATITUDE,	String.valueOf(location.getLatitude()));
					params.putString(AdCampaignApi.REQPARAM_LOCATION_LONGITUDE,	String.valueOf(location.getLongitude()));
				}
				
				break;
				
			case TASKID_FETCHCAMPAIGNS:
				campaignList = ((AdCampaignFetchApi)task).campaignList;				
		   }
		   
		  }
	}
	 
	 @Override
	 public void onMEKTaskQueuePreExecute(MEKTaskQueue taskQueue) {
	  Bundle params = this.getParameters();
	  
	  params.putString(AdCampaignApi.REQPARAM_AD_APP_ID,	adAppId);  
	  params.putString(AdCampaignApi.REQPARAM_AD_OS,	"android");
	  
	  // The locale parameter is set only when the configuration has a locale.
	  String localeString = AdCampaignApi.getLocaleString(appContext);
	  if (localeString != null) {
		  params.putString(AdCampaignApi.REQPARAM_LOCALE,	localeString);
	  }
	  
	  this.addTask(new DeviceID.DeviceIDTask(TASKID_GETDEVICEID, appContext));
	  this.addTask(new LocationTask(TASKID_GETLOCATION, appContext));
	  this.addTask(new AdCampaignFetchApi(TASKID_FETCHCAMPAIGNS));  
	 }	
}
