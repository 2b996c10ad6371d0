/*
 * Fetches campaigns from the ad_fetch endpoint, with app, user, OS, locale and location
 * parameters. After the base parse succeeds it turns each valid entry of the "campaigns" array
 * into an AdCampaign.
 */
package io.seltavex.android.sdk.ads;

import com.pelvirel.android.net.HttpConnectionTask;
import com.pelvirel.android.util.MEKLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCampaignFetchApi extends AdCampaignApi {
	private static final String[] REQ_QUERY_NAMES = new String[] {REQPARAM_AD_APP_ID,
																	REQPARAM_AD_USER_ID,
																	REQPARAM_AD_OS,
																	REQPARAM_LOCALE,
																	REQPARAM_LOCATION_LATITUDE,
																	REQPARAM_LOCATION_LONGITUDE};
	/**
	 * Stays null unless a response with a "campaigns" array was parsed.
	 */
	public ArrayList<AdCampaign> campaignList = null;
	
	public AdCampaignFetchApi(int taskId) {
		super(taskId);
	}

	@Override
	protected String getApiPath() {
		return "/admincore/v1/ad_fetch";
	}
	
	@Override
	protected String[] getRequestURLQueryNames() {
		return REQ_QUERY_NAMES;
	}
	
	@Override
	protected void parseResult(HttpConnectionTask task) {
		super.parseResult(task);
		
		if (isError_ == false) {
			try {				
				JSONObject jsonObject = null;
				// A missing "campaigns" array throws here and marks the call as an error. A single
				// bad entry does not.
				JSONArray	campaignArray = responseJSON_.getJSONArray("campaigns");
				int i;

				int campaignArrayCount = campaignArray.length();
				campaignList = new ArrayList<AdCampaign>(campaignArrayCount);				
				for(i = 0; i < campaignArrayCount; i++) {
					// optJSONObject yields null for an entry that is not an object; createFromJSON
					// then returns a campaign with null fields, and isValid drops it.
					jsonObject = campaignArray.optJSONObject(i);
					AdCampaign camp = AdCampaign.createFromJSON(jsonObject);
					if (camp != null && camp.isValid() == true) {
						campaignList.add(camp);
					}
				}
			}
			catch (Exception exc) {
				MEKLog.e("AdCampaignFetchApi", "parse ad_fetch response error: " + responseString_);		
				isError_ = true;
			}
		}
	}
}
