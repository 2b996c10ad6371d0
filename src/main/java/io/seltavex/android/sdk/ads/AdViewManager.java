/*
 * Keeps a process-wide registry that maps generated string keys to AdView instances, so an Intent
 * extra can refer to a view. adViewLeftApplication registers the view and starts AdActivity with
 * the URL and key. adViewReturnToApplication resolves that key, drops the entry and calls back
 * into the view.
 */
package io.seltavex.android.sdk.ads;

import android.content.Context;
import android.content.Intent;

import com.pelvirel.android.util.MEKLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AdViewManager {

	protected static final String EXTRA_URL = "io.seltavex.android.sdk.ads.extra.Url";
	protected static final String EXTRA_ADVIEW_KEY = "io.seltavex.android.sdk.ads.extra.AdViewKey";

	private static AdViewManager instance_;

	private ConcurrentHashMap<String, AdView> adViewMap_ = new ConcurrentHashMap<String, AdView>();

	private AdViewManager()
	{
	}

	public static AdViewManager getInstance()
	{
		if(instance_ == null) instance_ = new AdViewManager();
		return instance_;
	}

	private String getKeyForAdView(AdView adView)
	{
		for(Map.Entry<String, AdView> entry : adViewMap_.entrySet())
		{
			if(entry.getValue() == adView) return entry.getKey();
		}
		return null;
	}

	private String registerAdView(AdView adView)
	{
		String key = getKeyForAdView(adView);
		if(key == null)
		{
			// A view that is already registered keeps its key. Otherwise a random double formatted
			// with eight decimals, such as "0.12345678", is drawn again until it is unused.
			do { key = String.format("%1$.8f", Math.random()); } while(adViewMap_.containsKey(key));
			adViewMap_.put(key, adView);
		}
		return key;
	}

	public boolean adViewLeftApplication(AdView adView, String url)
	{
		boolean result = false;
		
		// Any exception while building or starting the Intent is only logged, and the method
		// returns false.
		try
		{
			Context context = adView.getContext();
			Intent intent = new Intent(context, AdActivity.class);
			intent.putExtra(EXTRA_URL, url);
			intent.putExtra(EXTRA_ADVIEW_KEY, registerAdView(adView));
			context.startActivity(intent);
			
			result = true;
		}
		catch(Exception ex)
		{
			MEKLog.e("AdViewManager", "error on adview left application:", ex);
		}
		
		return result;
	}

	public void adViewReturnToApplication(String adViewKey)
	{
		// The key must be non-null because ConcurrentHashMap rejects null lookups. An unknown key
		// does nothing.
		AdView adView = adViewMap_.get(adViewKey);
		if(adView != null)
		{
			adViewMap_.remove(adViewKey);
			adView.returnToApplication();
		}
	}

}
