package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PropellerSDK's compete screen: the compete page of the Propeller server in a WebView.
 *
 * The page's links in the propeller scheme are its requests: propeller://match?tournamentID=<id> starts a match
 * on the server and ends the screen with it; propeller://sociallogin?allowCache=<true|false>,
 * propeller://socialinvite?<fields> and propeller://socialshare?<fields> go to the game through the listener given
 * to PropellerSDK.launch, and the game's answers come back to the page as calls of its script functions
 * socialLoginCompleted(info), socialInviteCompleted() and socialShareCompleted(). Back ends the screen with an
 * exit, and a page that fails to load or a match the server refuses with a failure. The outcome reaches
 * PropellerSDK.onActivityResult through the activity that launched the screen.
 */

public class PropellerSDKCompeteActivity extends Activity {

	static final String EXTRA_URL = "url";
	static final String EXTRA_ORIENTATION = "orientation";
	static final String EXTRA_MATCH = "match";
	static final String EXTRA_MESSAGE = "message";

	static final int RESULT_FAILED = RESULT_FIRST_USER;

	/**
	 * The screen that is open, which takes the game's answers to the page's social requests.
	 */

	private static PropellerSDKCompeteActivity sCurrent;

	private WebView mWebView;

	static PropellerSDKCompeteActivity current() {

		return sCurrent;

	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		String orientation = getIntent().getStringExtra( EXTRA_ORIENTATION );

		if( "landscapeAuto".equals( orientation ) || ( ! "portraitAuto".equals( orientation ) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
		} else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		}

		mWebView = new WebView( this );
		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.setWebViewClient( new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {

				return request( Uri.parse( url ) );

			}

			@Override
			public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {

				fail( description );

			}
		} );

		setContentView( mWebView );

		sCurrent = this;

		mWebView.loadUrl( getIntent().getStringExtra( EXTRA_URL ) );

	}

	@Override
	protected void onDestroy() {

		if( sCurrent == this ) {
			sCurrent = null;
		}

		super.onDestroy();

	}

	@Override
	public void onBackPressed() {

		setResult( RESULT_CANCELED );
		finish();

	}

	/**
	 * Private method to carry out a request of the page.
	 *
	 * @param uri the link the page follows
	 *
	 * @return true if the link was a request of the page; false if the page is to load it
	 */

	private boolean request( Uri uri ) {

		if( ! "propeller".equals( uri.getScheme() ) ) {
			return false;
		}

		Map<String, Object> fields = new HashMap<String, Object>();

		for( String name : uri.getQueryParameterNames() ) {
			fields.put( name, uri.getQueryParameter( name ) );
		}

		PropellerSDK sdk = PropellerSDK.instance();
		String request = uri.getHost();

		if( "match".equals( request ) ) {
			sdk.requestMatch( this, uri.getQueryParameter( "tournamentID" ) );
		} else if( "sociallogin".equals( request ) ) {
			sdk.socialListener().sdkSocialLogin( uri.getBooleanQueryParameter( "allowCache", false ) );
		} else if( "socialinvite".equals( request ) ) {
			sdk.socialListener().sdkSocialInvite( fields );
		} else if( "socialshare".equals( request ) ) {
			sdk.socialListener().sdkSocialShare( fields );
		}

		return true;

	}

	/**
	 * Package method to hand the game's answer to a social request to the page.
	 *
	 * @param function the page's script function
	 * @param info     the answer's data, or null for none
	 */

	void answer( String function, Map<String, Object> info ) {

		final String script = function + "(" + ( info == null ? "" : new JSONObject( info ).toString() ) + ");";

		runOnUiThread( new Runnable() {
			@Override
			public void run() {

				mWebView.evaluateJavascript( script, null );

			}
		} );

	}

	/**
	 * Package method to end the screen with a match.
	 *
	 * @param match the match the server started
	 */

	void finishWithMatch( Map<String, Object> match ) {

		Intent data = new Intent();
		data.putExtra( EXTRA_MATCH, PropellerSDKUtil.toBundle( match ) );

		setResult( RESULT_OK, data );
		finish();

	}

	/**
	 * Package method to end the screen with a failure.
	 *
	 * @param message the failure's description
	 */

	void fail( String message ) {

		Intent data = new Intent();
		data.putExtra( EXTRA_MESSAGE, message );

		setResult( RESULT_FAILED, data );
		finish();

	}

}
