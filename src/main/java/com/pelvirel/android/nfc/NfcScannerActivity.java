/*
 * Shows a small NFC scanning screen and reports each outcome as a JSON string to a single
 * registered callback. setAndroidCallback or setUnityCallback must run before any result is
 * delivered, because invokeCallback writes into the shared static helper at the stored slot;
 * isCallbackReady reports whether that has happened. startActivityAndScan opens the screen,
 * onResume enables foreground dispatch and chooses a status message, and onNewIntent turns a
 * scanned tag into success JSON and closes the screen. Cancel or Back sends a "user cancelled"
 * failure instead. Most of the remaining static methods forward to NfcData so that callers outside
 * the activity can use them.
 */
package com.pelvirel.android.nfc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.android.util.MEKCallbackHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NfcScannerActivity extends Activity {
	private Button enableButton;
	private Button cancelButton;
	private TextView contentText;
	
	/**
	 * Shared by all instances and by the static API, and replaced on each setter call, so only the
	 * most recently registered callback receives results.
	 */
	private static MEKCallbackHelper cbHandler_;
	/**
	 * Index in the helper's parameter array that receives the JSON: 0 for the Android form, or 2
	 * for the Unity form, whose first two slots hold the object and method names.
	 */
	private static int cbResultIndex_;

	public static void invokeCallback(String result) {
		// Only the result slot is overwritten, so the other parameters fixed at registration are
		// reused on every call.
		cbHandler_.parameters[cbResultIndex_] = result;
		cbHandler_.invoke();
	}
	
	public static boolean isCallbackReady() {
		return cbHandler_ != null;
	}

	public static boolean isNfcEnabled(final Activity activity) {
		return NfcData.isNfcEnabled(activity);
	}

	public static boolean isNfcSupported(final Activity activity) {
		return NfcData.isNfcSupported(activity);
	}
	
	public static String makeFailedResult(String message) {
		// The message is placed between quotes exactly as given, so it must contain no quote or
		// backslash if the JSON is to stay valid.
		return "{\"result\":\"failed\",\"type\":\"nfc\",\"error_message\":\"" + message + "\"}";
	}
	
	public static String onNewIntentParseNfcItent(final Intent intent) {
		// Returns null when NfcData.parseIntent finds no NFC action or tag, and onNewIntent treats
		// that as not a scan. A JSONException produces the fixed failure JSON instead.
		NfcData nfcData = NfcData.parseIntent(intent);
		String result = null;
		if (nfcData != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("result", "succeeded"); 
				json.put("type", "nfc"); 
				String message = null;
				if (nfcData.uri != null) {
					message = nfcData.uri.toString();
				}
                if (nfcData.dispatchType != null)
                    json.put("nfc_dispatch_type", nfcData.dispatchType);
                if (nfcData.uri != null)
                    json.put("nfc_uri",  nfcData.uri.toString());
                if (nfcData.tag != null)
                    json.put("nfc_tag_tech",  Arrays.toString(nfcData.tag.getTechList()));
                if (nfcData.id != null) {
                    json.put("nfc_tag_id", nfcData.id);
                    // message prefers the URI and falls back to the hex tag id; a tag with id
                    // "04a1" and no URI gives message "04a1".
                    if (message == null) {
                        message = nfcData.id;
                    }
                }
                json.put("message", message);
	        	result = json.toString();
			} catch (JSONException e) {
				 e.printStackTrace();
				 result = makeFailedResult("json format error.");
			}
		}
		return result;
	}

	public static boolean onPauseDisableForegroundDispatch(final Activity activity) {
		return NfcData.onPauseDisableForegroundDispatch(activity);
	}

	public static boolean onResumeEnableForegroundDispatch(final Activity activity) {
		return NfcData.onResumeEnableForegroundDispatch(activity);
	}
	
	public static boolean openNfcSettings(final Activity activity) {
		return NfcData.openNfcSettings(activity);
	}
	
	private void scanCancelled(boolean needsActivityFinish) {
		// onBackPressed passes false because super.onBackPressed already finishes the activity.
		if (needsActivityFinish) {
			finish();
		}
		String json;
		try {
			JSONObject object = new JSONObject();
			object.put("result", "failed");
			object.put("type", "nfc");
			// Putting a null value removes the key, so the cancel JSON carries no message field.
			object.put("message", null);
			object.put("error_message", "user cancelled.");
			json = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			json = makeFailedResult("json format error on cancel."); 
		} 
		invokeCallback(json);
	}
	
	public static void setAndroidCallback(String className, String methodName, Object objectId) {
		// A single String parameter, at slot 0, carries the JSON.
		cbHandler_ = new MEKCallbackHelper(className, methodName, new Class[] { String.class }, objectId, new Object[] {null});
		cbResultIndex_ = 0;
	}
	
	public static void setUnityCallback(String objectName, String methodName) {
		// UnitySendMessage takes an object name, a method name and a message, so the JSON goes
		// into the third slot.
		cbHandler_ = new MEKCallbackHelper(
				"com.unity3d.player.UnityPlayer", "UnitySendMessage",
				new Class[] { String.class, String.class, String.class }, null, new Object[] {objectName, methodName, null});
		cbResultIndex_ = 2;
	}
	
	public static void startActivityAndScan(Activity activity) {
		final Intent intent = new Intent(activity, NfcScannerActivity.class);
		activity.startActivity(intent);
	}


	
	
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// A DOWN event outside the window's hit rectangle is consumed and dropped; every other
		// event goes through normal dispatch.
		final Rect r = new Rect();
		getWindow().getDecorView().getHitRect(r);
		
		// If Touched outside of your UI...
		if (!r.contains((int) event.getX(), (int) event.getY())) {
			// NO-OP. Discard
			if (event.getAction() == MotionEvent.ACTION_DOWN) { 
				return true;
			}

		// If Touched inside the UI...
		} else {
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		scanCancelled(false);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		// create layout and constraint size.
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(1);
		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		
		contentText = new TextView(this);
		// Fixed size of the text field.
		contentText.setText("TextView");
		contentText.setLayoutParams(new ViewGroup.LayoutParams(400, 120));
		layout.addView(contentText);

		enableButton = new Button(this);
		enableButton.setText("Enable");
		enableButton.setLayoutParams(new ViewGroup.LayoutParams(200, 60));
		layout.addView(enableButton);
		enableButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button was created with this activity as its context, so the cast yields
				// this activity.
				NfcData.openNfcSettings((Activity)view.getContext());
			}
		});

		
		cancelButton = new Button(this);
		cancelButton.setText("Cancel");
		cancelButton.setLayoutParams(new ViewGroup.LayoutParams(200, 60));
		layout.addView(cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				scanCancelled(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Remove references.
		contentText = null;
		enableButton = null;
		cancelButton = null;
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		String result = onNewIntentParseNfcItent(intent);
		// Intents that are not NFC produce null and leave the screen open. On success the activity
		// finishes and then sends the result.
		if (result != null) {
			finish();
			invokeCallback(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch must be turned off here, because onResume turns it on again each time the
		// activity returns.
		NfcData.onPauseDisableForegroundDispatch(this);
		// Don't set any View state.
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// The else-if branch runs only when dispatch was not enabled. It separates a device with
    	// NFC switched off, where the Enable button is shown, from a device without NFC at all.
    	if (NfcData.onResumeEnableForegroundDispatch(this)) {
    		// succeeded in setting the foreground dispatch.
    		enableButton.setVisibility(View.INVISIBLE);
    		contentText.setText("NFC scanning is started. Please put your NFC item near your phone...");
    	} else if (NfcData.isNfcSupported(this) && ! NfcData.isNfcEnabled(this)) {
    		// failed the foreground dispatch and NFC is supported.
    		enableButton.setVisibility(View.VISIBLE);
    		contentText.setText("NFC is not enabled. Please enable it first...");
    	} else {
    		enableButton.setVisibility(View.INVISIBLE);
    		contentText.setText("Sorry, NFC is not supported on this device.");
    	}
    }
}
