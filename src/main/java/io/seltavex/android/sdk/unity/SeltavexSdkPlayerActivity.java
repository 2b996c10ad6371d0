package io.seltavex.android.sdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.pelvirel.android.util.MEKHandlerHelper;
import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKTime;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import io.seltavex.android.sdk.code.ActivateCallbackAdapter;
import io.seltavex.android.sdk.code.PCOCodeListener;
import io.seltavex.android.sdk.content.SeltavexSdk;

/**
 * <code>SeltavexSdkPlayerActivity</code> is a <code>UnityPlayerActivity</code> that passes
 * code detection results of the SDK to the Unity game.
 * <p>
 * Use <code>setUnityCallback</code> or <code>setCodeResultListener</code> to receive the results inside Unity,
 * after that you can use <code>startScannerFromPlayerActivity()</code> to start the scanner.
 * <p>
 * The detection result is delivered as a json string.
 */
public class SeltavexSdkPlayerActivity extends UnityPlayerActivity {

    private static final String LOG_TAG = SeltavexSdkPlayerActivity.class.getSimpleName();

    /**
     * A pending message older than this when a receiver is finally set is dropped, not delivered.
     * For example, a message held at t=0 and a receiver set at 31000 ms means the message is
     * discarded.
     */
    private static final long PENDING_MESSAGE_EXPIRE_TIME = 30 * 1000;      // 30s

    private static CodeResultListenerUnity resultListener_;     // result listener for Unity
    private static UnitySendMessageCallback cbSendMessage_;     // callback to send message
    /**
     * Only one message is held, so a newer undelivered result overwrites an older one.
     */
    private static String pendingMessage_;          // pending message for Unity
    private static long pendingStart_;

    private static PCOCodeListener codeListener_;
    private static ActivateCallbackAdapter codeAdapter_;

    // Delivers the message to the result listener or the Unity callback, or keeps it pending if neither is set
    private static void invokeCallback(String message) {
        // The result listener takes priority. When both it and the Unity callback are set, only
        // the listener receives the message.
        if(resultListener_ != null) {
            pendingMessage_ = null;
            resultListener_.onCodeResultReturned(message);
            MEKLog.d(LOG_TAG, "Message sent to listener: " + message);
        }else if( cbSendMessage_ != null) {
            pendingMessage_ = null;

            // here is the magic to send message (<str_param>) to Unity
            cbSendMessage_.invoke(message);
            MEKLog.d(LOG_TAG, "Message sent: " + message);
        } else {
            // The timestamp is restamped on every store, so expiry counts from the newest pending
            // message.
            pendingMessage_ = message;
            pendingStart_ = MEKTime.systemMilliSeconds();
            MEKLog.d(LOG_TAG, "Pending message: " + message);
        }
    }

    // starts the code scanner from the current Unity activity
    public static void startScannerFromPlayerActivity() {
        SeltavexSdk.startCodeScanner(UnityPlayer.currentActivity);
    }

    public static boolean showNFCSettings() {
        return SeltavexSdk.showNFCSettings(UnityPlayer.currentActivity);
    }

    public static void setNFCForeground(boolean enabled) {
        // This does nothing when Unity has no current activity. The rule is keyed by the
        // activity's class name, so removal must use the same class.
        Activity activity = UnityPlayer.currentActivity;
        if(activity != null) {
            if (enabled)
                SeltavexSdk.addNFCForegroundRule(activity.getClass().getName(),
                        NfcAdapter.FLAG_READER_NFC_A);      // which NFC modes will be supported
            else
                SeltavexSdk.removeNFCForegroundRule(activity.getClass().getName());
        }
    }

    public static boolean isNFCAvailable() {
        return SeltavexSdk.isNFCAvailable();
    }

    public static boolean isNFCEnabled() {
        return SeltavexSdk.isNFCEnabled();
    }

    public static boolean isCodeAdapterModeEnabled() {
        return SeltavexSdk.isCodeAdapterModeEnabled();
    }

    // if the activity's <code>Intent</code> carries a pending result, send it to Unity
    public static boolean onResumeHelper(UnityPlayerActivity activity) {
        try {
            if(SeltavexSdk.hasPendingResult(activity, activity.getIntent())) {
                // The result is converted to its JSON string here, before posting, so the posted
                // task only carries the string.
                final String resultString = SeltavexSdk.getPendingResult(activity, activity.getIntent()).toJSONString();
                MEKLog.i(LOG_TAG, "Result String: " + resultString);

                // Delivery runs later on the main thread, so true is returned before the callback
                // has actually fired.
                MEKHandlerHelper.postOnMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        invokeCallback(resultString);
                    }
                });

                return true;
            }
        } catch (Exception e) {
            // Any exception from the SDK is logged and treated as "no result", so onResume never
            // throws from here.
            MEKLog.e(LOG_TAG, "onResumeHelper error: ", e);
        }
        return false;
    }

    // reset the intent with the new one
    public static void onNewIntentHelper(UnityPlayerActivity activity, Intent intent) {
        // Without this, getIntent() keeps returning the launch intent, and onResumeHelper would
        // miss results that arrive through onNewIntent.
        activity.setIntent(intent);
    }

    public static void onCreateHelper(UnityPlayerActivity activity, Bundle savedInstanceState) {
        SeltavexSdk.initialize(activity);
    }

    private static void sendPendingMessage() {
        if(pendingMessage_ != null) {
            String msg = pendingMessage_;
            // The message is cleared before re-dispatch. If no receiver is set by then,
            // invokeCallback stores it again with a fresh timestamp.
            pendingMessage_ = null;

            long now = MEKTime.systemMilliSeconds();
            // The comparison is strict: a message exactly 30000 ms old counts as expired.
            if(now - pendingStart_ < PENDING_MESSAGE_EXPIRE_TIME) {
                MEKLog.d(LOG_TAG, "Pending message will be sent: " + msg);
                invokeCallback(msg);
            } else
                MEKLog.d(LOG_TAG, "Pending message expired after " + PENDING_MESSAGE_EXPIRE_TIME + "," + now + "," + pendingStart_);
        }
    }

    public static void setCodeResultListener(CodeResultListenerUnity listener) {
        resultListener_ = listener;
        sendPendingMessage();
    }

    public static void setCodeAdapterListener(PCOCodeListener listener) {
        if(isCodeAdapterModeEnabled()) {
            // The adapter is created once and reused. Later calls only swap its listener, and the
            // listener is ignored while code adapter mode is off.
            if(codeAdapter_ == null)
                codeAdapter_ = new ActivateCallbackAdapter();

            codeAdapter_.setCodeListener(listener);
            SeltavexSdk.setActivateCallback(codeAdapter_);
        }
    }

    // here we set our unity callback and also handles pending messages
    public static void setUnityCallback(String gameObjectName, String gameObjectMethodName) {
        cbSendMessage_ = new UnitySendMessageCallback(gameObjectName, gameObjectMethodName);
        sendPendingMessage();
    }

    // sets the fullscreen mode
    public static void setFullscreen(boolean fullscreen) {
        SeltavexSdk.setFullscreenMode(fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateHelper(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onNewIntentHelper(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onNewIntent before onResume, so the intent stored there is the one checked
        // here.
        onResumeHelper(this);
    }
}
