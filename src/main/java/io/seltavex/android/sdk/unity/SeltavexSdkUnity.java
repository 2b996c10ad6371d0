/*
 * Starts the SDK's scanner activity for a result and sends messages to Unity through one static
 * send-message callback; messages sent before setUnityCallback are discarded rather than queued.
 */
package io.seltavex.android.sdk.unity;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import io.seltavex.android.sdk.app.ScannerActivity;

@Deprecated
public class SeltavexSdkUnity {

    /**
     * onActivityResult handlers compare against this value to recognise a result coming back from
     * the scanner.
     */
    public static final int SCANNER_ACTIVITY_REQUEST_CODE = 1346588416;     // start request code
    private static UnitySendMessageCallback cbSendMessage_;

    public static void invokeCallback(String message) {
        // Without a callback the message is silently discarded.
        if(cbSendMessage_ != null)
            cbSendMessage_.invoke(message);
    }

    public static void setUnityCallback(String gameObjectName, String gameObjectMethodName) {
        cbSendMessage_ = new UnitySendMessageCallback(gameObjectName, gameObjectMethodName);
    }

    public static void startScannerFromActivity(Activity activity, Intent intentFromUnity) {
        // call back to notify Unity that the scanner will be shown
        SeltavexSdkUnity.invokeCallback("{\"event\":\"willShowScanner\"}");

        // Extras from the caller's intent are copied onto a new explicit ScannerActivity intent;
        // when it is null, as startScannerFromPlayerActivity passes, the scanner starts with no
        // extras.
        Intent intent = new Intent(activity, ScannerActivity.class);
        if(intentFromUnity != null)
            intent.putExtras(intentFromUnity);

        activity.startActivityForResult(intent, SCANNER_ACTIVITY_REQUEST_CODE);
    }

    public static void startScannerFromPlayerActivity() {
        startScannerFromActivity(UnityPlayer.currentActivity, null);
    }

}
