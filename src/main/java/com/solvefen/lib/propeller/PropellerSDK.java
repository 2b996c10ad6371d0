package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelconstants;
import com.solvefen.lib.fuelsdk.fuelimpl.fueljsonhelper;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelutil;
import com.solvefen.lib.fuelsdk.fuelmessaging.fuelmessageutil;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Propeller SDK: the game's user on the Propeller server (a guest made on first start and kept
 * in the user_details file), the environment its URLs come from (the setting propeller.api.url),
 * notifications (enabled mask, cloud and local messages, their taps), the user's info and avatars,
 * and the compete and virtual goods services. Results go out as "PropellerSDK..." local broadcasts.
 */
public class PropellerSDK {

	private static final String DEFAULT_API_URL = "https://propeller.service.example";
	private static final String SERVER_API_NAME = "PROPELLER_API_URL";

	private static PropellerSDK sInstance = null;
	private static PropellerSDKNotificationListener sNotificationListener = null;
	private static Activity sActivity = null;
	private static Context sContext = null;
	private static boolean sResumed = false;
	private static Bundle sPendingNotificationData = null;
	private static String sNotificationToken = null;
	private static boolean sNotificationTokenPending = false;

	private final String mGameKey;
	private final String mGameSecret;
	private final boolean mLocalizationEnabled;
	private final boolean mSocialFeatures;
	private final boolean mAutoConnectVirtualGoods;
	private String mLanguageCode = null;
	private String mOrientation = null;
	private boolean mRequestingUser = false;

	interface ServerCallback {
		void onResult( JSONObject result );

		void onFailure( String reason );
	}

	private PropellerSDK( String gameKey, String gameSecret, boolean localizationEnabled, boolean socialFeatures, boolean autoConnectVirtualGoods ) {
		mGameKey = gameKey;
		mGameSecret = gameSecret;
		mLocalizationEnabled = localizationEnabled;
		mSocialFeatures = socialFeatures;
		mAutoConnectVirtualGoods = autoConnectVirtualGoods;
	}

	/** The server's base URL: the setting propeller.api.url, else the SDK's own host. */
	static String apiUrl() {
		return System.getProperty( "propeller.api.url", DEFAULT_API_URL );
	}

	public static PropellerSDK instance() {
		return sInstance;
	}

	/** Only the first call takes effect. The user is obtained as soon as an activity is known. */
	public static void initialize( String gameKey, String gameSecret, boolean localizationEnabled, boolean socialFeatures, boolean autoConnectVirtualGoods ) {
		if( sInstance != null ) {
			return;
		}
		sInstance = new PropellerSDK( gameKey, gameSecret, localizationEnabled, socialFeatures, autoConnectVirtualGoods );
		PropellerSDKAnalytics.initialize();
		List<PropellerSDKServerAPI> serverAPIs = new ArrayList<PropellerSDKServerAPI>();
		serverAPIs.add( new PropellerSDKServerAPI( SERVER_API_NAME, apiUrl() + "/api" ) );
		PropellerSDKServerAPIMonitor.initialize( serverAPIs );
		PropellerSDKServerAPIMonitor.instance().setEnabled( true );
		if( sContext != null ) {
			sInstance.requestUser();
		}
	}

	/////////////////////////////////
	// Lifecycle

	/** Keeps the activity, and the launch activity and icon that notification taps use. */
	public static void onCreate( Activity activity ) {
		setActivity( activity );
		if( activity != null ) {
			PropellerSDKStorage.storeApplication( sContext, activity.getClass().getName(), activity.getApplicationInfo().icon );
		}
	}

	public static void onResume( Activity activity ) {
		setActivity( activity );
		sResumed = true;
		if( sInstance != null ) {
			sInstance.requestUser();
		}
		deliverNotificationData();
	}

	public static void onPause( Activity activity ) {
		setActivity( activity );
		sResumed = false;
	}

	public static void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data ) {
		setActivity( activity );
	}

	private static void setActivity( Activity activity ) {
		if( activity != null ) {
			sActivity = activity;
			sContext = activity.getApplicationContext();
		}
	}

	/////////////////////////////////
	// Environment

	private Map<String, Object> getPropellerEnvironment() {
		String base = apiUrl();
		Map<String, Object> environment = new HashMap<String, Object>();
		environment.put( "fuelApiUrl", base + "/api" );
		environment.put( "analyticsApiUrl", base + "/analytics" );
		environment.put( "cdnApiUrl", base + "/cdn" );
		environment.put( "dynamicsCorePath", "/dynamics" );
		environment.put( "igniteCorePath", "/ignite" );
		environment.put( "localizationData", base + "/cdn/localization/" + languageCode() + ".json" );
		environment.put( "analyticsId", mGameKey );
		environment.put( "analyticsSamplingFactor", Long.valueOf( 1L ) );
		environment.put( "osType", "Android" );
		environment.put( "osVersion", Build.VERSION.RELEASE );
		environment.put( "platform", Build.MODEL );
		environment.put( "competeHostVersion", "1.0" );
		PackageInfo packageInfo = sContext == null ? null : PropellerSDKUtil.getPackageInfo( sContext, sContext.getPackageName(), 0 );
		if( packageInfo != null ) {
			environment.put( "clientBuildVersion", packageInfo.versionName );
			environment.put( "buildNumber", String.valueOf( packageInfo.versionCode ) );
		}
		return environment;
	}

	private String languageCode() {
		return TextUtils.isEmpty( mLanguageCode ) ? Locale.getDefault().getLanguage() : mLanguageCode;
	}

	public void setLanguageCode( String languageCode ) {
		mLanguageCode = languageCode;
	}

	public void setOrientation( String orientation ) {
		mOrientation = orientation;
	}

	String orientation() {
		return mOrientation;
	}

	/////////////////////////////////
	// Server

	private static Bundle user() {
		return sContext == null ? null : PropellerSDKStorage.loadUserDetails( sContext );
	}

	private ParameterMap authParams() {
		Bundle user = user();
		ParameterMap params = new ParameterMap();
		params.add( "authuser", user.getString( PropellerSDKUserDetail.ID.value() ) );
		params.add( "authtoken", user.getString( PropellerSDKUserDetail.TOKEN.value() ) );
		params.add( "authgame", mGameKey );
		return params;
	}

	/** Calls {apiUrl}/api{path}; the answer is {"success":true,"result":{...}} or {"success":false,"errorcode":...}. */
	void request( boolean post, String path, ParameterMap params, final ServerCallback callback ) {
		final String url = apiUrl() + "/api" + path;
		Uri uri = Uri.parse( url );
		AsyncHttpClient client = fuelutil.sharedInstance().getHttpClient( sContext, fuelutil.sharedInstance().getBaseUrl( uri ) );
		AsyncCallback asyncCallback = new AsyncCallback() {
			@Override
			public void onComplete( HttpResponse response ) {
				JSONObject answer = fueljsonhelper.sharedInstance().parseJSONObject( response == null ? null : response.getBodyAsString() );
				if( answer == null ) {
					failed( "bad response" );
				} else if( ! answer.optBoolean( "success" ) ) {
					failed( answer.optString( "errorcode", "failed" ) );
				} else {
					report( true, "OK" );
					JSONObject result = answer.optJSONObject( "result" );
					callback.onResult( result == null ? new JSONObject() : result );
				}
			}

			@Override
			public void onError( Exception e ) {
				failed( "network error" );
			}

			private void failed( String reason ) {
				PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "Request " + url + " failed: " + reason );
				report( false, reason );
				callback.onFailure( reason );
			}

			private void report( boolean success, String description ) {
				PropellerSDKServerAPIMonitor.instance().update( sActivity, url, success, description );
			}
		};
		String urlPath = fuelutil.sharedInstance().getUrlPath( uri );
		if( post ) {
			client.post( urlPath, params, asyncCallback );
		} else {
			client.get( urlPath, params, asyncCallback );
		}
	}

	private static void broadcast( String action, Bundle extras ) {
		Intent intent = new Intent( action );
		if( extras != null ) {
			intent.putExtras( extras );
		}
		LocalBroadcastManager.getInstance( sContext ).sendBroadcast( intent );
	}

	private static Bundle toBundle( JSONObject object ) {
		try {
			return fueljsonhelper.sharedInstance().toBundle( object );
		} catch( JSONException e ) {
			return new Bundle();
		}
	}

	private static Bundle errorBundle( String reason ) {
		Bundle bundle = new Bundle();
		bundle.putString( "error", reason );
		return bundle;
	}

	/** Makes a guest user on the server when none is stored, and keeps it. */
	private void requestUser() {
		if( mRequestingUser || sContext == null ) {
			return;
		}
		if( PropellerSDKUtil.hasValidUser( user() ) ) {
			sendNotificationToken();
			return;
		}
		mRequestingUser = true;
		ParameterMap params = new ParameterMap();
		params.add( "gid", mGameKey );
		params.add( "secret", mGameSecret );
		request( true, "/games", params, new ServerCallback() {
			@Override
			public void onResult( JSONObject result ) {
				mRequestingUser = false;
				Map<String, Object> details = new HashMap<String, Object>();
				details.put( PropellerSDKUserDetail.ID.value(), result.optString( "id", null ) );
				details.put( PropellerSDKUserDetail.TOKEN.value(), result.optString( "token", null ) );
				details.put( PropellerSDKUserDetail.NICKNAME.value(), result.optString( "nickname", null ) );
				details.put( PropellerSDKUserDetail.AVATAR_URL.value(), result.optString( "avatarURL", null ) );
				details.put( PropellerSDKUserDetail.ANALYTICS_ID.value(), result.optString( "analyticsId", null ) );
				JSONObject analyticsProperties = result.optJSONObject( "analyticsProperties" );
				details.put( PropellerSDKUserDetail.ANALYTICS_PROPERTIES.value(), analyticsProperties == null ? null : analyticsProperties.toString() );
				PropellerSDKStorage.storeUserDetails( sContext, details );
				JSONObject dynamicData = result.optJSONObject( "dynamicData" );
				if( dynamicData != null ) {
					try {
						PropellerSDKStorage.storeDynamicData( sContext, fueljsonhelper.sharedInstance().toMap( dynamicData ) );
					} catch( JSONException e ) {
						PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "Bad dynamic data" );
					}
				}
				broadcast( "PropellerSDKUserChanged", null );
				sendNotificationToken();
			}

			@Override
			public void onFailure( String reason ) {
				mRequestingUser = false;
			}
		} );
	}

	private boolean requestUpdateUserInfo( Map<String, Object> userInfo ) {
		if( userInfo == null || ! PropellerSDKUtil.hasValidUser( user() ) ) {
			return false;
		}
		ParameterMap params = authParams();
		for( Map.Entry<String, Object> entry : userInfo.entrySet() ) {
			if( entry.getValue() != null ) {
				params.add( entry.getKey(), entry.getValue().toString() );
			}
		}
		request( true, "/user", params, new ServerCallback() {
			@Override
			public void onResult( JSONObject result ) {
				Bundle details = user();
				Map<String, Object> stored = PropellerSDKUtil.toMap( details );
				stored.put( PropellerSDKUserDetail.NICKNAME.value(), result.optString( "nickname", details.getString( PropellerSDKUserDetail.NICKNAME.value() ) ) );
				stored.put( PropellerSDKUserDetail.AVATAR_URL.value(), result.optString( "avatarURL", details.getString( PropellerSDKUserDetail.AVATAR_URL.value() ) ) );
				PropellerSDKStorage.storeUserDetails( sContext, stored );
				broadcast( "PropellerSDKUserInfoUpdated", toBundle( result ) );
			}

			@Override
			public void onFailure( String reason ) {
				broadcast( "PropellerSDKUserInfoUpdated", errorBundle( reason ) );
			}
		} );
		return true;
	}

	private boolean requestUserAvatars() {
		if( ! PropellerSDKUtil.hasValidUser( user() ) ) {
			return false;
		}
		request( false, "/avatars", authParams(), new ServerCallback() {
			@Override
			public void onResult( JSONObject result ) {
				broadcast( "PropellerSDKUserAvatars", toBundle( result ) );
			}

			@Override
			public void onFailure( String reason ) {
				broadcast( "PropellerSDKUserAvatars", errorBundle( reason ) );
			}
		} );
		return true;
	}

	/////////////////////////////////
	// Notifications

	public static void setNotificationListener( PropellerSDKNotificationListener listener ) {
		sNotificationListener = listener;
	}

	/** Until the user is known, the token waits; a null token clears the one the server has. */
	public static void setNotificationToken( String token ) {
		sNotificationToken = token;
		sNotificationTokenPending = true;
		if( sInstance != null ) {
			sInstance.sendNotificationToken();
		}
	}

	private void sendNotificationToken() {
		if( ! sNotificationTokenPending || ! PropellerSDKUtil.hasValidUser( user() ) ) {
			return;
		}
		sNotificationTokenPending = false;
		ParameterMap params = authParams();
		params.add( "token", sNotificationToken == null ? "" : sNotificationToken );
		params.add( "platform", "android" );
		request( true, "/notificationtoken", params, new ServerCallback() {
			@Override
			public void onResult( JSONObject result ) {
			}

			@Override
			public void onFailure( String reason ) {
				sNotificationTokenPending = true;
			}
		} );
	}

	private static int enabledMask( Context context ) {
		return PropellerSDKStorage.loadEnabledNotificationsMask( context, PropellerSDKNotificationType.ALL.mask() );
	}

	public static boolean enableNotification( PropellerSDKNotificationType type ) {
		if( sContext == null ) {
			return false;
		}
		PropellerSDKStorage.storeEnabledNotificationsMask( sContext, enabledMask( sContext ) | type.mask() );
		if( sNotificationListener != null ) {
			sNotificationListener.sdkOnNotificationEnabled( sContext, type );
		}
		return true;
	}

	public static boolean disableNotification( PropellerSDKNotificationType type ) {
		if( sContext == null ) {
			return false;
		}
		PropellerSDKStorage.storeEnabledNotificationsMask( sContext, enabledMask( sContext ) & ~type.mask() );
		if( sNotificationListener != null ) {
			sNotificationListener.sdkOnNotificationDisabled( sContext, type );
		}
		return true;
	}

	/** Never switched: all enabled. NONE asks whether all are off. */
	public static boolean isNotificationEnabled( Context context, PropellerSDKNotificationType type ) {
		if( context == null || type == null ) {
			return false;
		}
		int mask = enabledMask( context );
		return type == PropellerSDKNotificationType.NONE ? mask == 0 : ( mask & type.mask() ) == type.mask();
	}

	/** A cloud message: posted when push notifications are enabled. */
	public static boolean handleGCMNotification( Context context, Intent cloudIntent, Intent targetIntent ) {
		if( cloudIntent == null || cloudIntent.getExtras() == null || ! isNotificationEnabled( context, PropellerSDKNotificationType.PUSH ) ) {
			return false;
		}
		return postNotification( context, cloudIntent.getExtras(), targetIntent );
	}

	/** A local alarm of this SDK: posted when local notifications are enabled and the game is not in front. */
	public static boolean handleLocalNotification( Context context, Intent intent, Intent targetIntent ) {
		if( intent == null || intent.getExtras() == null ) {
			return false;
		}
		if( fuelutil.sharedInstance().isApplicationRunning( context, true ) || ! isNotificationEnabled( context, PropellerSDKNotificationType.LOCAL ) ) {
			return true;
		}
		return postNotification( context, intent.getExtras(), targetIntent );
	}

	/**
	 * Posts the message (title, text, ticker, number) with its data; the tap opens targetIntent,
	 * which carries the data on to handleNotification.
	 */
	private static boolean postNotification( Context context, Bundle data, Intent targetIntent ) {
		Bundle extras = new Bundle( data );
		extras.putString( fuelconstants.FUEL_NOTIFICATION_ID_KEY, fuelconstants.FUEL_NOTIFICATION_ID_VALUE );
		targetIntent.putExtras( extras );
		targetIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		String text = extras.getString( "text", extras.getString( "message" ) );
		String title = extras.getString( "title", fuelutil.sharedInstance().getApplicationLabel( context ) );
		int number = 0;
		try {
			number = Integer.parseInt( String.valueOf( extras.get( "number" ) ) );
		} catch( NumberFormatException e ) {
			number = 0;
		}
		fuelmessageutil util = fuelmessageutil.sharedInstance();
		return util.postNotification( context, targetIntent, util.getNotificationSmallIconResId( context ), extras.getString( "ticker", text ), util.getNotificationLargeIconBitmap( context ), title, text, number );
	}

	/**
	 * A tapped notification of this SDK (one without a "product"): its data goes to the game as
	 * PropellerSDKImplicitLaunch once the game is in front, after a cold start's relaunch too.
	 */
	public static boolean handleNotification( Context context, Bundle extras, boolean coldStart ) {
		if( extras == null || ! fuelconstants.FUEL_NOTIFICATION_ID_VALUE.equals( extras.getString( fuelconstants.FUEL_NOTIFICATION_ID_KEY ) ) || ! TextUtils.isEmpty( extras.getString( "product" ) ) ) {
			return false;
		}
		Bundle data = new Bundle( extras );
		data.remove( fuelconstants.FUEL_NOTIFICATION_ID_KEY );
		sPendingNotificationData = data;
		if( sResumed ) {
			deliverNotificationData();
		}
		return true;
	}

	private static void deliverNotificationData() {
		if( sPendingNotificationData != null && sContext != null ) {
			broadcast( "PropellerSDKImplicitLaunch", sPendingNotificationData );
			sPendingNotificationData = null;
		}
	}

	public boolean setNotificationIcon( int notificationIcon ) {
		if( sContext == null || notificationIcon < 0 ) {
			return false;
		}
		return PropellerSDKStorage.storeNotificationIcon( sContext, notificationIcon );
	}

	public boolean setNotificationIcon( String notificationIconName ) {
		if( sContext == null ) {
			return false;
		}
		if( notificationIconName == null ) {
			return setNotificationIcon( 0 );
		}
		int id = sContext.getResources().getIdentifier( notificationIconName, "drawable", sContext.getPackageName() );
		return id != 0 && setNotificationIcon( id );
	}

	/////////////////////////////////
	// Compete, social and virtual goods

	public boolean launch( PropellerSDKListener listener ) {
		return false;
	}

	public void syncChallengeCounts() {
	}

	public void syncTournamentInfo() {
	}

	public boolean submitMatchResult( Map<String, Object> matchResult ) {
		return false;
	}

	public boolean sdkSocialLoginCompleted( Map<String, Object> loginInfo ) {
		return false;
	}

	public boolean sdkSocialInviteCompleted() {
		return false;
	}

	public boolean sdkSocialShareCompleted() {
		return false;
	}

	public boolean syncVirtualGoods( String virtualGoodsBucket ) {
		return false;
	}

	public boolean acknowledgeVirtualGoods( String transactionId, List<String> virtualGoodsIds ) {
		return false;
	}

	public boolean openVirtualGoodsConnection() {
		return false;
	}

	public boolean closeVirtualGoodsConnection() {
		return false;
	}

}
