package io.seltavex.android.sdk.unity;

import android.content.Intent;
import android.os.Bundle;

import com.pelvirel.android.sdk.ScannerNfcHandler;
import com.unity3d.player.UnityPlayerActivity;

import io.seltavex.android.sdk.app.ScannerActivity;
import io.seltavex.android.sdk.content.SeltavexSdk;

// This class should only be used inside <code>UnityPlayerActivity</code>
// It is used to customize the Unity detection activity.
@Deprecated
public class SdkPlayerActivityHelper {

    // please override Activity.onActivityResult() in your subclass, and call this
    // when the returned activity is the Seltavex scanner.
    public static boolean activityOnActivityResult(UnityPlayerActivity activity, int requestCode, int resultCode, Intent data) {
        boolean dataProcessed = false;
        // Results with a different request code or null data return false, so the caller can
        // handle them itself.
        if(requestCode == SeltavexSdkUnity.SCANNER_ACTIVITY_REQUEST_CODE && data != null) {
            String scanningResult = data.getStringExtra("io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_RESULT");
            // A result without this string extra is not consumed.
            if(scanningResult != null) {
                dataProcessed = true;
                // Delivery is synchronous. If SeltavexSdkUnity has no callback set, the message
                // is lost.
                SeltavexSdkUnity.invokeCallback(scanningResult);
            }
        }
        return dataProcessed;
    }

    // please override Activity.onCreate() in your subclass, and call this
    public static void activityOnCreate(UnityPlayerActivity activity, Bundle savedInstanceState) {
        SeltavexSdk.initialize(activity);
    }

    // please override Activity.onPause() in your subclass, and call this
    public static void activityOnPause(UnityPlayerActivity activity) {
        ScannerNfcHandler.onPause(activity);
    }

    // please override Activity.onResume() in your subclass, and call this.
    public static void activityOnResume(UnityPlayerActivity activity) {
        Intent intent = ScannerNfcHandler.onResume(activity, ScannerActivity.class);
        // The scanner is started only when the NFC handler returns an intent, and that intent's
        // extras are copied into the scanner launch.
        if(intent != null)
            SeltavexSdkUnity.startScannerFromActivity(activity, intent);
    }
}
