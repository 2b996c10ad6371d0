/*
 * Helps a host activity forward NFC launches to a scanner activity. onResume turns on foreground
 * dispatch, and for an NFC intent not yet forwarded it returns an Intent for the target class
 * carrying the original extras and action. The source intent is marked so it is forwarded only
 * once. onPause turns dispatch off, and onNewIntent stores the newest intent and returns false.
 */
package com.pelvirel.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.pelvirel.android.nfc.NfcData;

@Deprecated
public class ScannerNfcHandler {

	private static final String INTENT_EXTRA_KEY_USED = "com.pelvirel.android.sdk.ScannerNfcHandler.INTENT_EXTRA_KEY_USED";
	private static Activity newIntentActivity;
	private static Intent newIntent;

	private static Intent getScannerIntentFromActivityIntent(Activity activity, Intent intent, Class<?> targetScannerActivityClass) {
		Intent ret = null;

		if (intent != null && !intent.getBooleanExtra(INTENT_EXTRA_KEY_USED, false) && NfcData.nfcIntentAction(intent) != null) {
			intent.putExtra(INTENT_EXTRA_KEY_USED, true);
			
			ret = new Intent(activity, targetScannerActivityClass);
			ret.putExtras(intent);
			ret.putExtra("com.pelvirel.android.sdk.NfcData.INTENT_EXTRA_KEY_PASSNFCACTION", intent.getAction());
		}
		
		return ret;
	}
	
	
	public static boolean onNewIntent(Activity activity, Intent intent) {
		activity.setIntent(intent);
		return false;
	}
	
	
	public static void onPause(Activity activity) {
		NfcData.onPauseDisableForegroundDispatch(activity);
	}
	
	
	public static Intent onResume(Activity activity, Class<?> targetScannerActivityClass) {
		NfcData.onResumeEnableForegroundDispatch(activity);
		return getScannerIntentFromActivityIntent(activity, activity.getIntent(), targetScannerActivityClass);
	}
	
	
	/**
	 * Behaves exactly as onResume.
	 */
	public static Intent onResumeWithCurrentIntent(Activity activity, Class<?> targetScannerActivityClass) {
		NfcData.onResumeEnableForegroundDispatch(activity);
		return getScannerIntentFromActivityIntent(activity, activity.getIntent(), targetScannerActivityClass);
	}
	
}
