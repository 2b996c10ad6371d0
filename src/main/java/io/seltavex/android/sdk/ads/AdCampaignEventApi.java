/*
 * Reports one campaign event to the ad_event endpoint, using app, user, OS, campaign and
 * event-type parameters. The call succeeds only if the base parse found no error object and
 * "result" equals "success".
 */
package io.seltavex.android.sdk.ads;

import com.pelvirel.android.net.HttpConnectionTask;
import com.pelvirel.android.util.MEKLog;

public class AdCampaignEventApi extends AdCampaignApi {
	private static final String[] REQ_QUERY_NAMES = new String[] {REQPARAM_AD_APP_ID,
																	REQPARAM_AD_USER_ID,
																	REQPARAM_AD_OS,
																	REQPARAM_AD_CAMPAIGN_ID,
																	REQPARAM_AD_EVENT_TYPE};

	public AdCampaignEventApi(int taskId) {
		super(taskId);
	}
	
	@Override
	protected String getApiPath() {
		return "/admincore/v1/ad_event";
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
				// getString throws when "result" is missing, which the catch turns into an error.
				String resultString = responseJSON_.getString("result");
				if (resultString != null && resultString.equals("success")) {
					isError_ = false;
				}
				else {
					isError_ = true;
				}
			}
			catch (Exception exc) {
				MEKLog.e("AdCampaignEventApi", "parse ad_event response error: " + responseString_);		
				isError_ = true;
			}
		}
	}
}
