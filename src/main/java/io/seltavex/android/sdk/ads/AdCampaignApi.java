/*
 * Base for the ad-server HTTP calls, run as MEKTask units. executeTask builds the URL from the
 * protocol, the server address or a system-property override, the subclass path and a query. The
 * query is built from the task parameters whose names the subclass lists. It then hands the
 * connected HttpConnectionTask to parseResult, which fills the response fields and the error flag
 * that subclasses refine. The server type is static and shared by every instance.
 */
package io.seltavex.android.sdk.ads;

import android.content.Context;
import android.os.Bundle;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.net.HttpConnectionTask;
import com.pelvirel.android.util.MEKTask;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

abstract class AdCampaignApi extends MEKTask {
	public static final int	SERVER_TYPE_PRODUCTION	= 0;
	public static final int	SERVER_TYPE_STAGING		= 1;
	
	public static final String REQPARAM_AD_APP_ID			= "ad_appid";
	public static final String REQPARAM_AD_USER_ID			= "ad_uid";
	public static final String REQPARAM_AD_OS				= "ad_os";
	public static final String REQPARAM_AD_CAMPAIGN_ID		= "ad_campid";
	public static final String REQPARAM_AD_EVENT_TYPE		= "ad_evttype";
	public static final String REQPARAM_LOCALE				= "locale";
	public static final String REQPARAM_LOCATION_LATITUDE	= "loc_lati";
	public static final String REQPARAM_LOCATION_LONGITUDE	= "loc_long";
	
	/**
	 * Static, so setServerType changes the host for every request built afterwards, in all
	 * subclasses.
	 */
	private static int	serverType_			= SERVER_TYPE_PRODUCTION;
	
	protected JSONObject	responseJSON_		= null;
	protected String		responseString_		= null;
	protected boolean		isError_			= false;
	protected Exception		connErrorException_	= null;
	protected int			respErrorCode_		= 0;	
	
	public AdCampaignApi(int taskId) {
		super(taskId);
	}

	/**
	 * For example, English in the United States gives "en_US"; a locale with no country gives
	 * "en_".
	 */
	public static String getLocaleString(Context context) {
		String result = null;
		
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale != null) {
			result = locale.getLanguage() + "_" + locale.getCountry();		
		}

		return result;
	}
	
	public static int getServerType() {
		return serverType_;
	}
	
	public static void setServerType(int serverType) {
		serverType_ = serverType;
	}
	
	@Override
	protected void executeTask() {
		HttpConnectionTask task = new HttpConnectionTask(getId());
		task.setRequestMethod(getRequestMethod());						
		task.setURLString(this.getRequestURLString());	
		task.connectUrl(task.getURLString());
		
		// Results are read from the connection task only after connectUrl has run.
		parseResult(task);			
	}
	
	protected abstract String getApiPath();
	
	protected String getProtocol() {
		return "https";
	}
	
	protected String getRequestMethod() {
		return "GET";
	}
	
	/**
	 * Example: names {a, b} with a="x y" and b absent give "a=x+y", because URLEncoder turns
	 * spaces into '+'. Absent values, and values whose encoding throws, are skipped. The result is
	 * null when nothing remains, so no '?' is added.
	 */
	protected String getRequestURLQuery() {
		String url = null;
		String[] queryNames = this.getRequestURLQueryNames();
		if (queryNames != null && queryNames.length > 0) {
			Bundle params = this.getParameters();
			 
			for (String queryName : queryNames) {
				String queryValue = null;
				
				try {
					String value = params.getString(queryName);
					if (value != null) {
						queryValue = queryName + "=" + URLEncoder.encode(value, "utf-8");
					}
				}
				catch (Exception exc) {
					queryValue = null;
				}
				
				if (queryValue != null) {
					if (url != null && url.length() > 0) {
						url = url + "&" + queryValue;
					}
					else {
						url = queryValue;
					}
				}
			}
			
			if (url == null || url.length() <= 0) {
				url = null;
			}			
		}
		
		return url;
	}
	
	protected String[] getRequestURLQueryNames() {
		return null;
	}
	
	protected String getRequestURLString() {		
		// The seltavex.ads.url property replaces only the scheme and host; the API path and query
		// are still appended.
		String url =		System.getProperty("seltavex.ads.url", getProtocol() + "://" +
							getServerAddress()) +
							getApiPath();
		
		String urlQuery = getRequestURLQuery();
		if (urlQuery != null) {
			url += "?" + urlQuery;
		}
		
		return url;
	}
	
	public JSONObject getResponseJSON() {
		return responseJSON_;
	}
	
	public String getResponseString() {
		return responseString_;
	}
	
	protected String getServerAddress() {
		String url = "";
		
		// Any value other than SERVER_TYPE_STAGING selects the production host.
		switch(serverType_) {
		case SERVER_TYPE_STAGING:			
			url = "stage-api.seltavex.io";
			break;
			
		default:
			url = "prod-api.seltavex.io";
		}			
		
		return url;
	}
	
	public boolean isError() {
		return isError_;
	}
	
	protected void parseResult(HttpConnectionTask task) {
		// Starts as an error and is cleared only when the body parses as JSON with no "error"
		// object. A null task or an unparsable body stays an error, with code 0 unless err_code
		// says otherwise.
		isError_ = true;
		respErrorCode_ = AdCampaign.RESPERROR_NOERROR;
		
		if (task != null) {
			if (task.getResultStatus() == HttpConnectionTask.STATUS_DONE) {
				responseString_ = task.getResult();
			}
			else {
				// On a failed status the error output is parsed instead, so a JSON error body from
				// the server still yields its err_code.
				responseString_ = task.getResultErrorOutput();
			}

			responseJSON_ = JSONHelper.newJSONObjectNoException(responseString_);	
			
			connErrorException_ = task.getResultException();
			
			if (responseJSON_ != null) {
				JSONObject errorObj = responseJSON_.optJSONObject("error");
				if (errorObj != null) {
					respErrorCode_ = errorObj.optInt("err_code", 0);
				}
				else {
					isError_ = false;
				}
			}
		}		
	}
}
