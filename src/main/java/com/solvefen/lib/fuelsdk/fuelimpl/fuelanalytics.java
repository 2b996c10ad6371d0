package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics events as one batch per request, caching them in fuelstorage when offline or
 * when events come too fast.
 */
public class fuelanalytics
{
	private static fuelanalytics sInstance = null;

	private static String CLIENT_SOURCE_TAG = "fuel sdk";
	private static String DYNAMIC_CONDITIONS_SOURCE_GAME = "game";
	private static String DYNAMIC_CONDITIONS_SOURCE_FUEL = "fuel";
	
	/**
	 * Rates are events per minute, derived from the gap since the previous event. A gap of 500 ms
	 * gives 120, and 5000 ms gives 12.
	 */
	private static int SEND_RATE_PER_MINUTE_MAX_THRESHOLD = 120;
	private static int SEND_RATE_PER_MINUTE_MIN_THRESHOLD = 12;
	private static int FORCE_CACHE_COUNT_THRESHOLD = 32;

	private long mLastSendTimestamp = 0;
	private boolean mForceCache = false;
	private int mCacheCount = 0;
	
	private fuelanalytics()
	{
		// Hide constructor for singleton pattern
	}
	
	/**
	 * Rewrites the event's stored millisecond timestamp as whole seconds relative to
	 * referenceTimestamp, then appends it. Returns false and appends nothing if properties or the
	 * timestamp is missing.
	 */
	private boolean appendEventJSON( JSONArray eventsJSON, JSONObject eventJSON, long referenceTimestamp )
	{
		if( eventsJSON == null || eventJSON == null )
			return false;
		
		// Set seconds since timestamp property to seconds since reference timestamp
		JSONObject propertiesJSON;
		try
		{
			propertiesJSON = eventJSON.getJSONObject( "properties" );
		}
		catch( Exception e )
		{
			Log.d( "FuelIgniteEngine", "Missing expected analytics data field properties" );
			return false;
		}
		long secondsSinceTimeStamp = 0;
		try
		{
			secondsSinceTimeStamp = propertiesJSON.getLong( "secondsSinceTimestamp" );
		}
		catch( JSONException e )
		{
			Log.d( "FuelIgniteEngine", "Problem parsing analytics data property secondsSinceTimestamp" );
			return false;
		}
		// The result is zero or negative for past events and truncates toward zero. For example,
		// stored 1500 ms before the reference gives -1.
		secondsSinceTimeStamp = ( secondsSinceTimeStamp - referenceTimestamp ) / 1000;
		try
		{
			propertiesJSON.put( "secondsSinceTimestamp", secondsSinceTimeStamp );
		}
		catch( JSONException e )
		{
			Log.d( "FuelIgniteEngine", "Problem setting event timestamp offset" );
			return false;
		}
		
		// Append 
		eventsJSON.put( eventJSON );
		
		return true;
	}
	
	/**
	 * Cached events are JSON strings, appended after any already stored. mCacheCount only changes
	 * when the store succeeds.
	 */
	private boolean cache( Context context, String eventName, Map<String, Object> data )
	{
		if( context == null || eventName == null )
			return false;
		
		// Load cached events
		boolean success = false;
		List<Object> cachedEvents = fuelstorage.sharedInstance().loadCachedAnalyticsEvents();
		if( cachedEvents == null )
		{
			cachedEvents = new ArrayList<Object>();
		}
		
		// Add current event to cache
		JSONObject eventJSON = createEventJSON( context, eventName, data );
		if( eventJSON != null )
		{
			cachedEvents.add( eventJSON.toString() );
			success = fuelstorage.sharedInstance().storeCachedAnalyticsEvents( cachedEvents );
			if( success )
			{
				mCacheCount = cachedEvents.size();
			}
		}
		
		return success;
	}
	
	/**
	 * Returns null unless event, gameId and analyticsId can all be set. Later writes overwrite
	 * earlier ones with the same key: user analytics properties, then caller data, then divisor
	 * and timestamp, then dynamic conditions.
	 */
	private JSONObject createEventJSON( Context context, String eventName, Map<String, Object> data )
	{
		JSONObject eventJSON = null;
		
		if( context == null || TextUtils.isEmpty( eventName ) )
			return eventJSON;

		// Create top level event JSON object
		eventJSON = new JSONObject();
		if( !setDataField( eventJSON, "event", eventName ) )
		{
			eventJSON = null;
			return eventJSON;
		}
		
		// Gather some further data that we'll need
		Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
		String gameID = fuelimpl.globalFuelCore().gameID();

		// Create properties JSON object
		JSONObject propertiesJSON = new JSONObject();

		// Add required fields to the properties JSON object
		if( !setDataField( propertiesJSON, "gameId", gameID ) )
		{
			eventJSON = null;
			return eventJSON;
		}
		if( !setDataField( propertiesJSON, "analyticsId", environmentData.get( "analyticsId" ) ) )
		{
			eventJSON = null;
			return eventJSON;
		}

		// Add optional/other fields to the properties JSON object
		setDataField( propertiesJSON, "source", CLIENT_SOURCE_TAG );
		setDataField( propertiesJSON, "osType", environmentData.get( "osType" ) );
		setDataField( propertiesJSON, "osVersion", environmentData.get( "osVersion" ) );
		setDataField( propertiesJSON, "platform", environmentData.get( "platform" ) );
		setDataField( propertiesJSON, "clientBuildVersion", environmentData.get( "clientBuildVersion" ) );
		
		// Set host versions of any plugins
		fuelimpl.globalFuelCore();
		List<fuelproduct> products = fuelimpl.getProducts();
		for( fuelproduct product : products )
		{
			// The field is the product name plus "HostVersion", for example competeHostVersion. A
			// null version is skipped.
			setDataField( propertiesJSON, product.getProductName() + "HostVersion", product.getProductVersion() );
		}

		// Set user analyticsId
		Bundle userBundle = fuelstorage.sharedInstance().loadUserDetails( false );
		if( userBundle != null )
		{
			// Append any user analytics properties
			String analyticsPropertiesString = userBundle.getString( "analyticsProperties" );
			JSONObject analyticsPropertiesJSON = fueljsonhelper.sharedInstance().parseJSONObject( analyticsPropertiesString );
			if( analyticsPropertiesJSON != null )
			{
				Iterator<String> analyticsPropertiesKeyIterator = analyticsPropertiesJSON.keys();
				while( analyticsPropertiesKeyIterator.hasNext() )
				{
					String key = analyticsPropertiesKeyIterator.next();
					if( key == null )
						continue;
					
					try
					{
						propertiesJSON.put( key, analyticsPropertiesJSON.get( key ) );
					}
					catch( JSONException e )
					{
						Log.d( "FuelIgniteEngine", "Problem setting the data field: " + key );
					}
				}
			}
			
			// If the client has already specified a user analytics id, use it and set a flag to acknowledge that
			// that id is client managed
			// Otherwise set the user analytics id using fuel's generated id
			if( propertiesJSON.has( "userAnalyticsId" ) )
			{
				// The flag is set only when the analytics properties already supplied
				// userAnalyticsId. It is never set when the stored userAnalID is written here.
				setDataField( propertiesJSON, "clientUserAnalyticsId", true );
			}
			else
			{
				setDataField( propertiesJSON, "userAnalyticsId", userBundle.getString( "userAnalID" ) );
			}
		}
		
		// Add any data elements passed in as params
		if( data != null && !data.isEmpty() )
		{
			Set<String> setKeys = data.keySet();
			for( String key : setKeys )
			{
				if( key == null )
					continue;
				
				Object value = data.get( key );
				
				// Nested Maps and Lists become JSONObject and JSONArray. If conversion fails, only
				// that key is dropped. Null values are dropped by setDataField.
				if( value instanceof Map<?,?> )
				{
					Map<String, Object> mapValue = (Map)value;
					
					try
					{
						value = fueljsonhelper.sharedInstance().toJSONObject( mapValue );
					}
					catch( JSONException e )
					{
						Log.d( "FuelIgniteEngine", "Problem coercing a Map into a JSONObject" );
						continue;
					}
				}
				else if( value instanceof List<?> )
				{
					List<Object> listValue = (List)value;
					
					try
					{
						value = fueljsonhelper.sharedInstance().toJSONArray( listValue );
					}
					catch( JSONException e )
					{
						Log.d( "FuelIgniteEngine", "Problem coercing a List into a JSONArray" );
						continue;
					}
				}
				
				setDataField( propertiesJSON, key, value );
			}
		}

		// Add the analytics divisor to facilitate server side processing
		long requestedSamplingFactor = (Long)fuelimpl.globalFuelCore().getEnvironmentData().get( "analyticsSamplingFactor" );
		// secondsSinceTimestamp is written next, after caller data. It holds milliseconds here
		// until appendEventJSON converts it.
		setDataField( propertiesJSON, "analyticsDivisor", requestedSamplingFactor );

		// Add the time since 1970 to facilitate server side processing
		setDataField( propertiesJSON, "secondsSinceTimestamp", System.currentTimeMillis() );
		
		// Add dynamic conditions exported by the game to facilitate server side and clientside condition evaluation processing
		Bundle dynamicUserValuesBundle = fuelstorage.sharedInstance().loadDynamicsUserValues();
		// Keys become dynamicCondition_game_<key> and dynamicCondition_fuel_<key>.
		setDynamicConditions( propertiesJSON, DYNAMIC_CONDITIONS_SOURCE_GAME, dynamicUserValuesBundle );
		Bundle dynamicFuelData = fuelstorage.sharedInstance().loadDynamicsFuelData();
		setDynamicConditions( propertiesJSON, DYNAMIC_CONDITIONS_SOURCE_FUEL, dynamicFuelData );
		
		// Add properties JSON to event JSON
		setDataField( eventJSON, "properties", propertiesJSON );

		return eventJSON;
	}
	
	/**
	 * Summarises dropped events as one "Truncated events" event. It uses the first, oldest entry's
	 * timestamp as an offset in seconds from the reference.
	 */
	private JSONObject createTruncatedEventJSON( Context context, List<Object> cachedEvents, long referenceTimestamp )
	{
		JSONObject truncatedEventJSON = null;

		if( context == null || cachedEvents == null || cachedEvents.isEmpty() )
			return truncatedEventJSON;

		if( !( cachedEvents.get( 0 ) instanceof String ) )
			return truncatedEventJSON;
		
		// Assumption: cached events are stored ordered by time added to cache with oldest first
		String firstEventString = (String)cachedEvents.get( 0 );
		int truncatedEventCount = cachedEvents.size();
		
		long secondsSinceTimestamp;
		
		try
		{
			JSONObject firstEventObject = new JSONObject( firstEventString );
			JSONObject propertiesJSON = firstEventObject.getJSONObject( "properties" );
			secondsSinceTimestamp = propertiesJSON.getLong( "secondsSinceTimestamp" );
		}
		catch( Exception e )
		{
			Log.d( "FuelIgniteEngine", "Problem appending truncated event JSON" );
			return null;
		}
		
		long truncatedSecondsSinceTimestamp = ( secondsSinceTimestamp - referenceTimestamp ) / 1000;
		
		Map<String, Object> event = new HashMap<String, Object>();
		event.put( "truncatedEventsCount", truncatedEventCount );
		event.put( "truncatedEventsSecondsSinceTimestamp", truncatedSecondsSinceTimestamp );
		truncatedEventJSON = createEventJSON( context, "Truncated events", event );
		
		return truncatedEventJSON;
	}
	
	/**
	 * Hops to the UI thread. All request building and sending happens in sendOnMainThread.
	 */
	private void send( final Activity activity, final String eventName, final Map<String, Object> data )
	{
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				fuelanalytics.this.sendOnMainThread( activity, eventName, data );
			}
		});
	}

	/**
	 * Sends, in this order: an optional truncation summary, the remaining cached events, then the
	 * current event. All timestamps are relative to one reference time.
	 */
	private void sendOnMainThread( Context context, String eventName, Map<String, Object> data )
	{
		if( context == null || eventName == null )
			return;
		
		JSONObject eventJSON = createEventJSON( context, eventName, data );

		// Create events JSON object, adjust event timestamps to reference this time
		long referenceTimestamp = System.currentTimeMillis();
		JSONArray eventsJSON = new JSONArray();

		// Append any cached events to the events JSON object
		List<Object> cachedEvents = fuelstorage.sharedInstance().loadCachedAnalyticsEvents();
		if( cachedEvents != null )
		{
			
			// Attempt to clear cache, reset local count if successful
			if( fuelstorage.sharedInstance().storeCachedAnalyticsEvents( null ) )
			{
				// The cache is cleared before the request is built. From here on the cached events
				// exist only in this batch.
				mCacheCount = 0;
			}

			// Get max cached events limit possibly provided by fuel servers
			Bundle dynamicData = fuelstorage.sharedInstance().loadDynamicData();

			// Cap list of cached events to limit provided by fuel servers or the hard coded default if servers didn't specify one
			int eventCount = cachedEvents.size();
			// Default cap, replaced by MaxCachedAnalyticsEvents from dynamic data when present.
			int eventLimit = 75; 
			try
			{
				JSONObject dynamicDataJSON = fueljsonhelper.sharedInstance().toJSONObject( dynamicData );
				Map<String, Object> dynamicDataMap = fueljsonhelper.sharedInstance().toMap( dynamicDataJSON );
				Object limitObject = dynamicDataMap.get( "MaxCachedAnalyticsEvents" );
				if( limitObject != null )
				{
					eventLimit = (Integer)limitObject;
				}
			}
			catch( JSONException e )
			{
				// Keep going with default
			}
			if( eventCount > eventLimit )
			{
				// Create a truncated event
				int numTruncated = eventCount - eventLimit;
				// With 100 cached and a limit of 75, the oldest 25 become one summary event, and
				// the newest 75 are sent in full.
				JSONObject truncatedEventJSON = createTruncatedEventJSON( context, cachedEvents.subList( 0, numTruncated ), referenceTimestamp );
				
				// Add the truncated event to the event list
				if( truncatedEventJSON != null )
				{
					appendEventJSON( eventsJSON, truncatedEventJSON, referenceTimestamp );
				}

				// Truncate the list of cached events
				cachedEvents = cachedEvents.subList( numTruncated, eventCount );
			}

			// Add any remaining cached events to the event list
			for( Object cachedEvent : cachedEvents )
			{
				if( cachedEvent instanceof String )
				{
					JSONObject cachedEventJSON;
					try
					{
						cachedEventJSON = new JSONObject( (String)cachedEvent );
						appendEventJSON( eventsJSON, cachedEventJSON, referenceTimestamp );
					}
					catch( JSONException e )
					{
						Log.d( "FuelIgniteEngine", "Problem parsing cached event JSON" );
						continue;
					}
				}
			}
		}
		
		// Add current event to events JSON object
		if( eventJSON != null )
		{
			appendEventJSON( eventsJSON, eventJSON, referenceTimestamp );
		}
		
		// Add events array to a "parent" event JSON object
		JSONObject eventsJSONObject = new JSONObject();
		setDataField( eventsJSONObject, "events", eventsJSON );

		// Encode analytics data
		String jsonString = eventsJSONObject.toString();
		// Uses the platform default charset and Base64 without line breaks.
		String encodedData = Base64.encodeToString( jsonString.getBytes(), Base64.NO_WRAP );
		String encodedDataWithSecret = encodedData + "ANALYTICS_TOKEN_SECRET";
		// The token is an MD5 of the encoded data followed by a fixed suffix.
		String md5 = fuelutil.sharedInstance().md5( encodedDataWithSecret );

		// Assemble POST paramters
		ParameterMap params = new ParameterMap();
		params.add( "data", encodedData );
		params.add( "token", md5 );

		// Assemble URI parts
		Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
		// The URL is split into base and path because the HTTP client takes them separately.
		String urlString = (String)environmentData.get( "analyticsApiUrl" ) + "/track";
		Uri uri = Uri.parse( urlString );
		String baseUrl = fuelutil.sharedInstance().getBaseUrl( uri );
		String path = fuelutil.sharedInstance().getUrlPath( uri );

		// Execute server request
		fuelutil.sharedInstance().getHttpClient( context, baseUrl ).post( path, params, new AsyncCallback()
		{
			@Override
			public void onComplete( HttpResponse response )
			{
				Log.d( "FuelIgniteEngine", "Sending analytics succeeded" );
			}

			@Override
			public void onError( Exception e )
			{
				Log.d( "FuelIgniteEngine", "Sending analytics failed" );
			}
		});
	}
	
	/**
	 * Returns false without writing when any argument is null. Callers use this to treat missing
	 * required fields as failure.
	 */
	private boolean setDataField( JSONObject json, String field, Object value )
	{
		if( json == null || field == null || value == null )
			return false;
		try {
			json.put( field, value );
		} catch( JSONException e ) {
			Log.d( "FuelIgniteEngine", "Problem setting data field: " + field );
			return false;
		}
		return true;
	}

	/**
	 * Stops at the first failing put. Keys written before it remain in json.
	 */
	private boolean setDynamicConditions( JSONObject json, String dynamicConditionSource, Bundle bundle )
	{
		if( json == null || TextUtils.isEmpty( dynamicConditionSource ) || bundle == null )
			return false;

		Bundle dynamicConditionsBundle = bundle.getBundle( "dynamicConditions" );
		if( dynamicConditionsBundle != null )
		{
			Set<String> valueKeys = dynamicConditionsBundle.keySet();
			for( String key : valueKeys )
			{
				try
				{
					json.put( "dynamicCondition_" + dynamicConditionSource + "_" + key, dynamicConditionsBundle.get( key ) );
				}
				catch( JSONException e )
				{
					Log.d( "FuelIgniteEngine", "Problem setting dynamic condition: " + key );
					return false;
				}
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Created lazily on first call.
	 */
	public static fuelanalytics sharedInstance()
	{
		if( sInstance == null )
		{
			sInstance = new fuelanalytics();
		}
		return sInstance;
	}

	/**
	 * Only a sampling factor of 0 or 1 allows sending. A missing factor or any other value
	 * suppresses all analytics.
	 */
	private boolean shouldSendAnalytics()
	{
		Object samplingFactorObject = fuelimpl.globalFuelCore().getEnvironmentData().get( "analyticsSamplingFactor" );
		if( samplingFactorObject == null )
		{
			return false;
		}
		long factor = (Long)samplingFactorObject;
		if( factor == 0 || factor == 1 )
		{
			// Good to go
		}
		else
		{
			// No data please
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true once the event is handed to cache or send. The cache result is ignored.
	 */
	public boolean sendAnalytics( String eventName, Map<String, Object> data )
	{
	    if( shouldSendAnalytics() == false )
	    {
	        return false;
	    }

	    Activity activity = fuelimpl.getActivity();
	    if( activity == null )
		{
			return false;
		}
		
		// If we're offline cache the anaylytics and return now
		if( fuelutil.sharedInstance().hasNetworkConnection( activity ) == false )
		{
			cache( activity, eventName, data );
            return true;
		}

		// Send analytics immediately if we haven't hit a cache threshold; otherwise cache
		long time = System.currentTimeMillis();
		// The first call sees mLastSendTimestamp 0 and a rate near 0. A zero gap gives Infinity,
		// which the int cast clamps to Integer.MAX_VALUE.
		int sendRate = (int)( 60000.0 / ( time - mLastSendTimestamp ) );
		if( mForceCache )
		{
			// Only start sending again when send rate drops below threshold and cache count is low enough
			if( sendRate >= SEND_RATE_PER_MINUTE_MIN_THRESHOLD && mCacheCount < FORCE_CACHE_COUNT_THRESHOLD )
			{
				// While forced caching is on, events keep caching until the gap exceeds 5 s (rate
				// below 12) or 32 events are cached. The next event then flushes everything.
				cache( activity, eventName, data );	
			}
			else
			{
				send( activity, eventName, data );
				mForceCache = false;
			}
		}
		else
		{
			// A gap of 500 ms or more sends. Anything faster caches and switches forced caching
			// on.
			if( sendRate <= SEND_RATE_PER_MINUTE_MAX_THRESHOLD )
			{
				send( activity, eventName, data );
			}
			else
			{
				cache( activity, eventName, data );
				mForceCache = true;
			}
		}
		// Updated for cached and sent events alike, so a steady burst keeps forced caching on.
		mLastSendTimestamp = time;
		
		return true;
	}
	
	/**
	 * An empty message falls back to the error name. errorData is sent as a JSON string, not a
	 * nested object.
	 */
	public boolean sendErrorAnalytics( String errorName, String errorMessage, Map<String, Object> errorData )
	{
		Map<String, Object> analyticsData = new HashMap<String, Object>();
		analyticsData.put( "errorName", errorName );
		analyticsData.put( "errorMessage", TextUtils.isEmpty( errorMessage ) ? errorName : errorMessage );
		
		if( errorData != null )
		{
			JSONObject errorDataJSON = null;
			try
			{
				errorDataJSON = fueljsonhelper.sharedInstance().toJSONObject( errorData );
			}
			catch( JSONException e )
			{
				Log.d( "FuelIgniteEngine", "Problem coercing Map into JSONObject" );
			}
			if( errorDataJSON != null )
			{
				analyticsData.put( "errorData", errorDataJSON.toString() );
			}
		}
		
		return sendAnalytics( "Errors", analyticsData );
	}
	
	public boolean sendWarningAnalytics( String warningName, String warningMessage, Map<String, Object> warningData )
	{
		Map<String, Object> analyticsData = new HashMap<String, Object>();
		analyticsData.put( "warningName", warningName );
		analyticsData.put( "warningMessage", TextUtils.isEmpty( warningMessage ) ? warningName : warningMessage );
		
		if( warningData != null )
		{
			JSONObject warningDataJSON = null;
			try
			{
				warningDataJSON = fueljsonhelper.sharedInstance().toJSONObject( warningData );
			}
			catch( JSONException e )
			{
				Log.d( "FuelIgniteEngine", "Problem coercing Map into JSONObject" );
			}
			if( warningDataJSON != null )
			{
				analyticsData.put( "warningData", warningDataJSON.toString() );
			}
		}
		
		return sendAnalytics( "Warnings", analyticsData );
	}
}
