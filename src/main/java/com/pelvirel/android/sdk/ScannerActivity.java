/*
 * Runs a scan-then-validate flow on top of a barcode capture screen. The scan text comes from a
 * decoded QR code, an NFC tag in the launch intent, or a code passed directly as an extra. The
 * activity then tries to get a fresh location and hands itself to a ScannerNetwork that posts the
 * code to a server. Progress is driven by changeState, which stops location and network work on
 * each real transition and updates the tip text and progress animation; onPause parks the machine
 * in STATE_PAUSE and onResume re-enters the remembered state. Every outcome is a JSON string built
 * by makeResult and delivered by sendResult, both to the static callback and as the activity
 * result extra.
 */
package com.pelvirel.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.google.zxing.android.BaseCaptureActivity;
import com.pelvirel.android.location.LocationHelper;
import com.pelvirel.android.net.NetworkManager;
import com.pelvirel.android.nfc.NfcData;
import com.pelvirel.android.util.MEKAndroidHelper;
import com.pelvirel.android.util.MEKCallbackHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ScannerActivity extends BaseCaptureActivity implements View.OnClickListener, LocationListener {

	/**
	 * Written into the error_code field of failed results; a success result carries no code.
	 */
	public static final int ERROR_CODE_NO_ERROR = 0;
	public static final int ERROR_CODE_USER_CANCELLED = 1;
	public static final int ERROR_CODE_JSON_FORMAT = 2;
	public static final int ERROR_CODE_NETWORK_ERROR = 3;
	public static final int ERROR_CODE_SERVER_ERROR = 4;
	
	/**
	 * Chooses the host ScannerNetwork posts to; ScannerNetwork.getServerURL treats any other value
	 * like PROD.
	 */
	public static final int SERVER_TYPE_PROD = 0;
	public static final int SERVER_TYPE_DEV = 1;
	public static final int SERVER_TYPE_STAGE = 2;
	public static final int SERVER_TYPE_DEFAULT = SERVER_TYPE_PROD;
	
	/**
	 * Values of scanType_, echoed as the type field of a success result and mapped by
	 * ScannerNetwork to its request scan_type.
	 */
	public static final String SCAN_TYPE_QRCODE = "qrcode";
	public static final String SCAN_TYPE_NFC = "nfc";
	public static final String SCAN_TYPE_DIRECT = "direct";
	
	/**
	 * Key of the JSON string that sendResult puts in the result Intent.
	 */
	public static final String INTENT_EXTRA_KEY_RESULT = "com.pelvirel.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_RESULT";
	
	/**
	 * Launch extras for UI animation, server type, and camera display; the last one hides the
	 * preview when set to false.
	 */
	public static final String INTENT_EXTRA_KEY_UIANIMATION = "com.pelvirel.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_UIANIMATION";
	public static final String INTENT_EXTRA_KEY_SERVER = "com.pelvirel.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_SERVER";
	public static final String INTENT_EXTRA_KEY_FORCECAMERADISPLAY = "com.pelvirel.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_FORCECAMERADISPLAY";
	
	/**
	 * A DIRECTCODE extra skips scanning and goes straight to location and validation; DIRECTTYPE
	 * overrides the scan type and falls back to SCAN_TYPE_DIRECT when absent.
	 */
	public static final String INTENT_EXTRA_KEY_DIRECTCODE = "com.pelvirel.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_DIRECTCODE";
	public static final String INTENT_EXTRA_KEY_DIRECTTYPE = "com.pelvirel.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_DIRECTTYPE";
	
	/**
	 * States of the changeState machine. The GETLOCATION value doubles as the tag of the
	 * NFC-settings view, which onClick dispatches on. DIRECTCODE is only a queued resume target
	 * that onResume turns into GETLOCATION before changeState sees it.
	 */
	private static final int STATE_PAUSE = 0;
	private static final int STATE_SCANCODE = 1;
	private static final int STATE_GETLOCATION = 2;
	private static final int STATE_VALIDATE = 3;
	private static final int STATE_RETURN = 4;
	private static final int STATE_DIRECTCODE = 5;
	
	/**
	 * Process-wide callback shared by all instances and the static launcher; cbResultIndex_ is the
	 * parameters slot that invokeCallback overwrites with each JSON string.
	 */
	private static MEKCallbackHelper	cbHandler_ = null;
	private static int cbResultIndex_;
	
	private static final String LOG_TAG = ScannerActivity.class.getSimpleName();
	
	/**
	 * Default server type for new launches, set by setServerType; a per-launch
	 * INTENT_EXTRA_KEY_SERVER extra overrides it.
	 */
	protected static int classServerType_ = SERVER_TYPE_DEFAULT;
	
	
	/**
	 * Cached by getUserID. makeResult reads the field directly, so user_id appears in a result
	 * only after getUserID has run, which happens when the verify-device request is built.
	 */
	protected String uniqueId_;

	/**
	 * A fix older than this many seconds (2 * 60 * 60 = 7200) is ignored by onLocationChanged; the
	 * timeout is passed to LocationHelper as its stop-requesting delay.
	 */
	protected int locationExpiredSeconds_ = 60 * 60 * 2;
	protected int locationServiceTimeoutSeconds_ = 10;
	protected int state_;
	protected LocationHelper locationHelper_;
	protected Location location_;
	protected int serverType_;
	protected ScannerNetwork network_;
	protected String scanType_;
	protected NfcData nfcData_;
	protected String scanText_;
	protected String rawCode_;
	/**
	 * ScannerNetwork.sendResult writes the public reward fields directly. startNetworkTask resets
	 * only validation_succeed and validation_result.
	 */
	protected Boolean validation_succeed;
	protected String validation_result;
	public String validation_rewardid;
	public String validation_reward;
	public String validation_sku;
	protected String directCode_;
	protected String directType_;


	protected ScannerUIView uiView_;

	/**
	 * State that onResume re-enters: the state left when pausing, or the one queued by launch
	 * setup and onResume.
	 */
	protected int stateToResume_;

	/**
	 * Fires a willShowScanner event through the static callback, then launches with the caller's
	 * extras and UI animation forced on. A requestCode of zero or below uses startActivity, so the
	 * result Intent set by sendResult is not delivered and only the callback reports the outcome.
	 */
	public static void startActivityFromActivityIntent(Activity activity, int requestCode, Intent extraIntent) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("event", "willShowScanner");
			ScannerActivity.invokeCallback(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(activity, ScannerActivity.class);
		if (extraIntent != null) {
			intent.putExtras(extraIntent);
		}
		intent.putExtra(INTENT_EXTRA_KEY_UIANIMATION, true /*shouldUseUIAnimation*/);
		if (requestCode > 0) {
			activity.startActivityForResult(intent, requestCode);
		}
		else {
			activity.startActivity(intent);
		}
	}


	/**
	 * Switches the scan state machine. A real change stops and drops the location helper and stops
	 * any network task, so work from the old state does not carry on. forceStateSetup reruns only
	 * the UI setup for an unchanged state. Location and network requests start only on a real
	 * change, so forcing the current state never issues a second request.
	 */
	protected void changeState(int newState, boolean forceStateSetup) {

		int prevState = state_;
		boolean stateChanged = (prevState != newState);
		if (stateChanged || forceStateSetup) {
			state_ = newState;
			
			if (stateChanged) {
				if (locationHelper_ != null) {
					locationHelper_.stopRequesting();
					locationHelper_ = null;
				}

				if (network_ != null) {
					network_.stopTask();
				}
			}
			
			// The NFC-settings view is hidden by default; SCANCODE shows it again only when the
			// device supports NFC but has it turned off.
			uiView_.getViewByTag(STATE_GETLOCATION).setVisibility(View.GONE);
            
			switch (state_) {
				case STATE_PAUSE: {
					// Record the interrupted state so onResume can re-enter it.
					stateToResume_ = prevState;
					break;
				}
				
				case STATE_SCANCODE: {

					uiView_.setTipText("Scan a QR Code");
					
					if (NfcData.isNfcSupported(this)) {
						if (NfcData.isNfcEnabled(this)) {
							uiView_.setTipText("Scan a QR Code or a NFC item");
						}
						else {
							uiView_.getViewByTag(STATE_GETLOCATION).setVisibility(View.VISIBLE);
                        }
					}
					
					break;
				}
				
				case STATE_GETLOCATION: {
					uiView_.setTipText("Getting location...");
					this.uiView_.startProgressingAnimation();
					
					if (stateChanged) {
						if (locationHelper_ == null) {
							locationHelper_ = new LocationHelper(this);
						}
						
						// Asks for any provider with no minimum time or distance, also registering
						// a secondary provider, with this activity as listener for fixes and
						// status changes.
						boolean requested = locationHelper_.requestLocation("any_provider", 0L/*minTimeInMillis*/, 0.0f/*minDistance*/, this/*listener*/, true/*registerSecondaryProvider*/, locationServiceTimeoutSeconds_/*stopRequestingAfterSeconds*/);
						if (!requested) {
							// Unable to obtain location service
							changeState(STATE_VALIDATE, true);
						}
					}
					
					break;
				}
				
				case STATE_VALIDATE: {

					uiView_.setTipText("Validating...");

					this.uiView_.startProgressingAnimation();
					
					// Only a real entry sends the request. With no network available, the activity
					// finishes at once with NETWORK_ERROR.
					if (stateChanged) {
						// Network
						if (NetworkManager.isNetworkAvailable(this)) {
							startNetworkTask(ScannerNetwork.TASK_ID_VALIDATE);
						}
						else {
							String result = makeResult(false/*result*/, ERROR_CODE_NETWORK_ERROR/*errorCode*/, "no available network."/*errorMessage*/);
							this.sendResult(result, true/*finishActivity*/);
						}
					}
					break;
				}
				
				case STATE_RETURN: {
					if (stateChanged) {
						// Holds the server's success flag; any non-success response, including a
						// malformed one, is reported as SERVER_ERROR, with the raw response kept
						// in validation_result.
						if (validation_succeed) {
							String result = makeResult(true/*result*/, 0/*errorCode*/, null/*errorMessage*/);
							this.sendResult(result, true/*finishActivity*/);
						}
						else {
							String result = makeResult(false/*result*/, ERROR_CODE_SERVER_ERROR/*errorCode*/, "server error."/*errorMessage*/);
							this.sendResult(result, true/*finishActivity*/);
						}
					}
					break;
				}
			}
		}
	}
	
	
	public Location getLocation() {
		return location_;
	}
	
	
	public NfcData getNfcData() {
		return nfcData_;
	}
	
	
	public String getScanCode() {
		return rawCode_;
	}
	
	
	public String getScanText() {
		return scanText_;
	}
	
	
	public String getScanType() {
		return scanType_;
	}
	
	
	/**
	 * Builds the id once from an "android" prefix, the build serial and the Android ID, joined
	 * with '|', and caches it.
	 */
	public String getUserID() {
		if (uniqueId_ == null) {
			uniqueId_ = "android|" + MEKAndroidHelper.getAndroidBuildSerial() + "|" + MEKAndroidHelper.getAndroidID(this);
		}
		return uniqueId_;
	}
	
	
	/**
	 * Decodes are ignored unless the machine is waiting for a code, so later frames do not restart
	 * the flow once one is accepted.
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
		if (state_ == STATE_SCANCODE) {
			scanType_ = SCAN_TYPE_QRCODE;
			setScanText(result.getText());
			changeState(STATE_GETLOCATION, true);
		}
	}
	
	
	/**
	 * On success the JSON carries the scan text, type, user id, optional location, raw code and
	 * any validation fields. On failure it carries the code and message, plus the raw server
	 * response when there is one. If building throws, a fixed failure string with
	 * ERROR_CODE_JSON_FORMAT is returned, so a JSON object string always comes back.
	 */
	protected String makeResult(boolean result, int errorCode, String errorMessage) {
		String ret;
		try {
			JSONObject jo = new JSONObject();
			if (result) {
				jo.put("result", "succeeded");
				jo.put("message", scanText_);
				jo.put("type", scanType_);
				jo.put("user_id", uniqueId_);
				if (location_ != null) {
					jo.put("location_latitude", location_.getLatitude());
					jo.put("location_longitude", location_.getLongitude());
				}
				if (rawCode_ != null) {
					jo.put("raw_code", rawCode_);
				}
				if (this.validation_rewardid != null) {
					jo.put("validation_rewardid", this.validation_rewardid);
				}
				if (this.validation_reward != null) {
					jo.put("validation_reward", this.validation_reward);
				}
				if (this.validation_sku != null) {
					jo.put("validation_sku", this.validation_sku);
				}
				if (this.validation_result != null) {
					jo.put("validation_result", this.validation_result);
				}
			}
			else {
				jo.put("result", "failed");
				jo.put("error_code", errorCode);
				jo.put("error_message", errorMessage);
				if (this.validation_result != null) {
					jo.put("validation_result", this.validation_result);
				}
			}
			ret = jo.toString();
		} catch (JSONException e) {
			ret = "{\"result\":\"failed\",\"error_code\":" + ERROR_CODE_JSON_FORMAT + ",\"error_message\":\"json format error.\"}";
			e.printStackTrace();
		}
		return ret;
	}
	
	
	@Override
	public void onBackPressed() {
		
		// Records the cancel result without finishing, leaving the closing to super.onBackPressed.
		String result = makeResult(false/*result*/, ERROR_CODE_USER_CANCELLED/*errorCode*/, "user cancelled."/*errorMessage*/);
		this.sendResult(result, false/*finishActivity*/);
		
		super.onBackPressed();
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Every view wired to this listener must carry an Integer tag; only the GETLOCATION tag,
		// the NFC-settings view, has an action.
		int tag = (Integer) v.getTag();
		switch (tag) {
		
			case STATE_GETLOCATION: {
				NfcData.openNfcSettings(this);
				break;
			}
		}
	}
	
	
	/**
	 * Reads the launch extras and attaches the UI view to the content. It then starts paused with
	 * SCANCODE queued, or DIRECTCODE when a direct code was supplied, so the first onResume begins
	 * the flow.
	 */
	@Override
	protected void onCreateInitContent() {
		super.onCreateInitContent();
		
		Intent intent = this.getIntent();
		
		boolean shouldUseUIAnimation = intent.getBooleanExtra(INTENT_EXTRA_KEY_UIANIMATION, false);
		this.serverType_ = intent.getIntExtra(INTENT_EXTRA_KEY_SERVER, classServerType_);
		
		uiView_ = new ScannerUIView(this, (View.OnClickListener)this, shouldUseUIAnimation);
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		viewGroup.addView(uiView_.getContentView());
		
		state_ = STATE_PAUSE;
		stateToResume_ = STATE_SCANCODE;
		
		this.directCode_ = intent.getStringExtra(INTENT_EXTRA_KEY_DIRECTCODE);
		if (this.directCode_ != null) {
			this.directType_ = intent.getStringExtra(INTENT_EXTRA_KEY_DIRECTTYPE);
			if (this.directType_ == null) {
				this.directType_ = SCAN_TYPE_DIRECT;
			}
			this.stateToResume_ = STATE_DIRECTCODE;
		}
		
		mHideCamera = false;
	}
	
	
	/**
	 * Only fixes newer than locationExpiredSeconds_ advance the flow. A stale one is dropped, and
	 * the request keeps waiting for a fresh fix or a status change.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (state_ == STATE_GETLOCATION) {
			// Check if the location is new
			if (LocationHelper.isLocationNew(location, locationExpiredSeconds_)) {
				location_ = location;
				changeState(STATE_VALIDATE, true);
			}
		}
	}
	
	
	/**
	 * Called by ScannerNetwork with the raw response. A null result means there is no usable
	 * response from a connection, parse or request-building failure, and finishes with
	 * NETWORK_ERROR. Otherwise the outcome is stored, and RETURN reports it.
	 */
	public void onNetworkResult(int taskID, String result, Boolean succeed) {
		if (taskID == ScannerNetwork.TASK_ID_VALIDATE) {
			if (result == null) {
				String r = makeResult(false/*result*/, ERROR_CODE_NETWORK_ERROR/*errorCode*/, "network error."/*errorMessage*/);
				this.sendResult(r, true/*finishActivity*/);
			}
			else {
				this.validation_succeed = succeed;
				this.validation_result = result;
				// false is enough, because RETURN differs from the current VALIDATE state and acts
				// only on a real change.
				changeState(STATE_RETURN, false);
			}
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent, so onResume parses the NFC tag that brought the activity back
		// to the front.
		this.setIntent(intent);
	}


	@Override
	protected void onPause() {
		// Foreground NFC dispatch is on only while resumed. Pausing mid-validation cancels the
		// request, and the resume re-enters VALIDATE as a real change, which sends it again.
		NfcData.onPauseDisableForegroundDispatch(this);
		changeState(STATE_PAUSE, true);
		super.onPause();
	}
	
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	
	@Override
	public void onProviderEnabled(String provider) {
	}


	@Override
	protected void onResume() {
		NfcData.onResumeEnableForegroundDispatch(this);

		Intent intent = this.getIntent();

		// A direct code is consumed once: its text and type are set, the camera is hidden, and the
		// queued state becomes GETLOCATION.
		if (stateToResume_ == STATE_DIRECTCODE) {
			scanType_ = directType_;
			setScanText(directCode_);
			stateToResume_ = STATE_GETLOCATION;
			mHideCamera = true;
		}
		else {
			String nfcAction = NfcData.nfcIntentAction(intent);
			// NFC intents count only while SCANCODE is queued, so a tag arriving after a code was
			// taken is ignored. The scan text is the tag's URI when it has one, else its id.
			if (nfcAction != null && stateToResume_ == STATE_SCANCODE) {
				if (NfcData.isIntentPassNfc(intent)) {
					mHideCamera = true;
				}
				
				NfcData nfcData = NfcData.parseIntent(intent);
				if (nfcData != null) {
					scanType_ = SCAN_TYPE_NFC;
					setScanText((nfcData.uri != null) ? nfcData.uri.toString() : nfcData.id);
					nfcData_ = nfcData;
					stateToResume_ = STATE_GETLOCATION;
				}
			}
		}
		
		// An explicit force-camera extra wins over the hide decisions above: true shows the
		// preview and false hides it.
		if (intent != null && intent.hasExtra(INTENT_EXTRA_KEY_FORCECAMERADISPLAY)) {
			mHideCamera = !intent.getBooleanExtra(INTENT_EXTRA_KEY_FORCECAMERADISPLAY, true);
		}

		// mHideCamera is settled before super.onResume runs; the queued state is then entered with
		// forced setup.
		super.onResume();

		changeState(stateToResume_, true);
	}
	
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (state_ == STATE_GETLOCATION) {
			// When the provider reports out of service, temporarily unavailable or -1, validation
			// goes on with whatever the helper last knew.
			if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE || status == -1) {
				location_ = locationHelper_.getLastKnownLocation();
				changeState(STATE_VALIDATE, true);
			}
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		uiView_.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * The static callback runs first, then RESULT_OK is set with the JSON extra. Failures are also
	 * RESULT_OK and differ only in the JSON's result field.
	 */
	protected void sendResult(String result, boolean finishActivity) {

		// Call Android listener, if any
		invokeCallback(result);
		
		// Return result to caller activity
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_KEY_RESULT, result);
		
		setResult(Activity.RESULT_OK, intent);
		
		if (finishActivity) {
			finish();
		}
	}
	
	
	/**
	 * Does nothing when no callback is registered. The shared parameters array keeps the last
	 * string written until the next call.
	 */
	public static void invokeCallback(String param0) {
		if (cbHandler_ != null) {
			cbHandler_.parameters[cbResultIndex_] = param0;
			cbHandler_.invoke();
		}
	}
	
	
	/**
	 * rawCode_ is the part after the last '/', with '-' removed, cut to 10 characters. For example
	 * "x/ab-cd-ef-gh-ij-kl" gives "abcdefghijkl", then "abcdefghij". A null text leaves "UNKNOWN".
	 */
	protected void setScanText(String value) {
		scanText_ = value;
		rawCode_ = "UNKNOWN";
		
		if (scanText_ != null) {
			int pos = scanText_.lastIndexOf('/');
			String code = ((pos == -1) ? scanText_ : scanText_.substring(pos + 1)).replace("-", "");
			rawCode_ = (code.length() > 10) ? code.substring(0, 10) : code;
		}
	}


	/**
	 * Registers a one-String callback that receives results in slot 0, replacing any earlier
	 * callback.
	 */
	public static void setAndroidCallback(String scope, String methodName, Object object) {
		Class<?>[] parameterTypes = { String.class };
		cbHandler_ = new MEKCallbackHelper(scope, methodName, parameterTypes, object, new Object[] { null });
		cbResultIndex_ = 0;
	}
	
	
	public static void setServerType(int serverType) {
		classServerType_ = serverType;
	}
	
	
	/**
	 * Registers a three-String static method of the named class, with the object and method names
	 * fixed in the first two slots and the JSON in slot 2. It replaces any earlier callback.
	 */
	public static void setUnityCallback(String gameObjectName, String methodName) {
		Class<?>[] parameterTypes = { String.class, String.class, String.class };
		cbHandler_ = new MEKCallbackHelper("com.unity3d.player.UnityPlayer", "UnitySendMessage", parameterTypes, null, new Object[] { gameObjectName, methodName, null });
		cbResultIndex_ = 2;
	}


	/**
	 * Creates the network helper once and copies serverType_ into it at that moment. It clears the
	 * previous validation outcome before each validate task starts.
	 */
	public void startNetworkTask(int taskID) {

		if (this.network_ == null) {
			this.network_ = new ScannerNetwork();
			this.network_.serverType = this.serverType_;
		}

		switch (taskID) {
			case ScannerNetwork.TASK_ID_VALIDATE: {
				this.validation_succeed = false;
				this.validation_result = null;
				break;
			}
		}

		this.network_.startTask(this, taskID);
	}


	/**
	 * Launches with no extra extras; requestCode is handled as in startActivityFromActivityIntent.
	 */
	public static void startActivityFromActivity(Activity activity, int requestCode) {
		ScannerActivity.startActivityFromActivityIntent(activity, requestCode, null /*extraIntent*/);
	}

}
