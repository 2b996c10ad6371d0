/*
 * Holds one ad campaign read from server JSON and turns arrays of campaigns back into a JSON
 * string. createFromJSON copies five keys into fields and also keeps the source object.
 * convertCampaignsToJSONString prefers that kept object over one rebuilt by getJSON, so any keys
 * the fields don't hold still survive the round trip.
 */
package io.seltavex.android.sdk.ads;

import com.pelvirel.android.util.MEKLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCampaign {
	public static final int ERROR_NOERROR = 0;
	public static final int ERROR_FETCHCAMPAIGNS = 1;
	public static final int ERROR_OPENDESTURL = 2;
	
	public static final int RESPERROR_NOERROR = 0;
	
	public final static int EVENT_SHOW = 0;
	public final static int EVENT_CLICK = 1;				
	 	 	 	
	private String id_ = null;
	private String title_ = null;
	private String body_ = null;
	private String imageUrl_ = null;
	private String destUrl_ = null;
	
	private JSONObject originalJSON_ = null;
	
	/**
	 * The constructor is private, so instances come only from createFromJSON.
	 */
	private AdCampaign() {
		
	}
	
	private void setData(String id, String title, String body, String imageUrl, String destUrl) {
		id_ = id;
		title_ = title;	
		body_ = body;
		imageUrl_ = imageUrl;
		destUrl_ = destUrl;
	}
	
	/**
	 * With org.json, optString gives an empty string for a missing key. If data is null, the first
	 * optString throws after camp was created; the catch logs it and this returns a campaign with
	 * all-null fields, which isValid rejects.
	 */
	public static AdCampaign createFromJSON(JSONObject data) {
		AdCampaign camp = null;
		
		try {
			camp = new AdCampaign();
			camp.setData(
					data.optString("id"),
					data.optString("title"),
					data.optString("body"),
					data.optString("img_url"),
					data.optString("dest_url"));
			camp.originalJSON_ = data;
		} 
		catch(Exception exc) {
			MEKLog.e("AdCampaign", "parse json error", exc);
		}		
		
		return camp;
	}
	
	/**
	 * Output is always of the form {"campaigns":[...]}, with an empty array for a null list; null
	 * entries are skipped, and null is returned only if building the JSON throws.
	 */
	public static String convertCampaignsToJSONString(AdCampaign[] campaignList) {
		String result = null;

		try {			
			JSONObject wrapperObj	= new JSONObject();
			JSONArray	campListArr	= new JSONArray();			
			wrapperObj.put("campaigns", campListArr);
			
			if (campaignList != null) {
				for(AdCampaign camp : campaignList) {
					if (camp == null) continue;					
					JSONObject campObj = camp.getOriginalJSON();
					if (campObj == null) campObj = camp.getJSON();
					if (campObj != null) {
						campListArr.put(campObj);
					}
				}
			}

			result = wrapperObj.toString();
		}
		catch (Exception exc) {
			MEKLog.e("AdCampaign", "convertCampaignsToJSONString error", exc);	
			result = null;
		}
		
		return result;
	}
	
	public String getId() {
		return id_;
	}
	
	public String getTitle() {
		return title_;
	}
	
	public String getBody() {
		return body_;
	}
	
	public String getImageUrl() {
		return imageUrl_;
	}
	
	public String getDestUrl() {
		return destUrl_;
	}
	
	/**
	 * Only null is checked, so empty strings count as present.
	 */
	public boolean isValid() {
		return (id_ != null && destUrl_ != null);
	}
	
	/**
	 * Keys match those read in createFromJSON, so this output can be parsed back into an equal
	 * campaign.
	 */
	public JSONObject getJSON() {
		JSONObject json = null;
		
		try {
			json = new JSONObject();
			json.put("id",			id_);
			json.put("title",		title_);
			json.put("body",		body_);
			json.put("img_url",		imageUrl_);
			json.put("dest_url",	destUrl_);			
		}
		catch(Exception exc) {			
			MEKLog.e("AdCampaign", "get json object error", exc);
			json = null;
		}		
		
		return json;
	}
	
	public JSONObject getOriginalJSON() {
		return originalJSON_;
	}		
}
