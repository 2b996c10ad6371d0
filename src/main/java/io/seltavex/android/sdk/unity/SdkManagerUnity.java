/*
 * Bridges the SDK's scan results and code-activation events to a Unity game through one lazily
 * created instance. When the hosting activity resumes, a result carried by its intent is turned
 * into JSON and posted to the main looper. There it goes to the code listener if one is set,
 * otherwise to the Unity send-message callback. If neither is set, it is kept as one pending
 * message, which is delivered when a listener or callback is set later, but only if it is under 30
 * seconds old. In code-adapter mode, setting a listener also registers an ActivateCallbackAdapter,
 * so the SDK's detection and activation callbacks reach this class and are forwarded to the
 * listener as JSON strings. The hosting activity must call the static lifecycle hooks from its
 * onCreate, onNewIntent and onResume.
 */
package io.seltavex.android.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.pelvirel.android.util.MEKHandlerHelper;
import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKTime;

import io.seltavex.android.sdk.code.ActivateCallbackAdapter;
import io.seltavex.android.sdk.code.PCOCodeListener;
import io.seltavex.android.sdk.content.SeltavexCode;
import io.seltavex.android.sdk.content.SeltavexSdk;

public class SdkManagerUnity implements PCOCodeListener {

    private static final String LOG_TAG = SdkManagerUnity.class.getSimpleName();
    /**
     * Pending messages older than this many milliseconds (30,000) are dropped by
     * sendPendingMessage instead of being delivered.
     */
    private static final long PENDING_MESSAGE_EXPIRE_TIME = 30 * 1000;      // 30s

    private static SdkManagerUnity instance_;

    /**
     * Created at most once, by the first setCodeListener call made while code-adapter mode is
     * enabled; later calls keep the same adapter registered.
     */
    private static ActivateCallbackAdapter codeAdapter_;
    /**
     * Static, yet read through the singleton; when set it takes priority over cbSendMessage_ and
     * also receives the activation callbacks.
     */
    private static PCOCodeListenerUnity codeListener_;

    private UnitySendMessageCallback cbSendMessage_;     // callback to send message

    /**
     * Holds only the latest undelivered message; a newer one overwrites it and resets
     * pendingStart_.
     */
    private String pendingMessage_;          // pending message for Unity
    private long pendingStart_;

    private SdkManagerUnity() {
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static SdkManagerUnity getInstance() {
        if(instance_ == null)
            instance_ = new SdkManagerUnity();
        return instance_;
    }

    // Delivers the message to the code listener or the Unity callback, or keeps it pending if neither is set
    private void invokeCallback(String message) {
        // Clearing pendingMessage_ before delivery means a message that was queued earlier is not
        // sent a second time by a later sendPendingMessage.
        if(codeListener_ != null) {
            pendingMessage_ = null;
            codeListener_.onCodeResultReturned(message);
            MEKLog.d(LOG_TAG, "Message sent to result listener: " + message);
        }else if( cbSendMessage_ != null) {
            pendingMessage_ = null;
            cbSendMessage_.invoke(message);
            MEKLog.d(LOG_TAG, "Message sent: " + message);
        } else {
            pendingMessage_ = message;
            pendingStart_ = MEKTime.systemMilliSeconds();
            MEKLog.d(LOG_TAG, "Pending message: " + message);
        }
    }

    /**
     * Called from the hosting activity's onCreate so the SDK is initialized with that activity.
     */
    public static void playerActivityOnCreate(Activity activity, Bundle savedInstanceState) {
        SeltavexSdk.initialize(activity);
    }

    // reset the intent with the new one
    public static void playerActivityOnNewIntent(Activity activity, Intent intent) {
        // Without this, getIntent() in the next onResume would still return the old intent, and a
        // result that arrived through onNewIntent would be missed.
        activity.setIntent(intent);
    }

    // if the activity's <code>Intent</code> carries a pending result, send it to Unity
    public static boolean playerActivityOnResume(Activity activity) {
        try {
            if(SeltavexSdk.hasPendingResult(activity, activity.getIntent())) {
                final String resultString = SeltavexSdk.getPendingResult(activity, activity.getIntent()).toJSONString();
                MEKLog.i(LOG_TAG, "Result String: " + resultString);

                // Delivery runs later on the main looper, so true means a result was found and
                // queued, not yet delivered; any exception from the SDK or the JSON conversion is
                // logged and gives false.
                MEKHandlerHelper.postOnMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().invokeCallback(resultString);
                    }
                });

                return true;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "onResumeHelper error: ", e);
        }
        return false;
    }

    /**
     * The pending message is taken and cleared first, so it is handled once even when it has
     * expired; if no listener or callback is set when it is re-sent, invokeCallback stores it
     * again with a fresh start time.
     */
    private void sendPendingMessage() {
        if(pendingMessage_ != null) {
            String msg = pendingMessage_;
            pendingMessage_ = null;

            long now = MEKTime.systemMilliSeconds();
            // Example: stored at 10,000 ms and flushed at 35,000 ms gives a difference of 25,000 <
            // 30,000, so it is sent; flushed at 41,000 ms gives 31,000, so it is dropped.
            if(now - pendingStart_ < PENDING_MESSAGE_EXPIRE_TIME) {
                MEKLog.d(LOG_TAG, "Pending message will be sent: " + msg);
                invokeCallback(msg);
            } else
                MEKLog.d(LOG_TAG, "Pending message expired after " + PENDING_MESSAGE_EXPIRE_TIME + "," + now + "," + pendingStart_);
        }
    }

    public boolean isCodeAdapterModeEnabled() {
        return SeltavexSdk.isCodeAdapterModeEnabled();
    }

    public boolean isNFCAvailable() {
        return SeltavexSdk.isNFCAvailable();
    }

    public boolean isNFCEnabled() {
        return SeltavexSdk.isNFCEnabled();
    }

    @Override
    public void onCodeActivationEnded(SeltavexCode seltavexCode, int mode) {
        if(codeListener_ != null) {
            MEKLog.d(LOG_TAG, "onCodeActivatingEnded is called for Unity: " + seltavexCode.toJSONStringPR());
            codeListener_.onCodeActivationEnded(seltavexCode.toJSONStringPR(), mode);
        } else
            MEKLog.e(LOG_TAG, "onCodeActivatingEnded is called for Unity while no listener is found: " + seltavexCode.toJSONStringPR());
    }

    @Override
    public void onCodeActivationStarting(SeltavexCode seltavexCode, int mode) {
        if(codeListener_ != null) {
            MEKLog.d(LOG_TAG, "onCodeActivatingStarting is called for Unity: " + seltavexCode.toJSONStringPR());
            codeListener_.onCodeActivationStarting(seltavexCode.toJSONStringPR(), mode);
        } else
            MEKLog.e(LOG_TAG, "onCodeActivatingStarting is called for Unity while no listener is found: " + seltavexCode.toJSONStringPR());
    }

    @Override
    public boolean onCodeDetected(SeltavexCode seltavexCode, int mode) {
        // Stays false when no listener is set, so the detected code is not activated.
        boolean activate = false;
        if(codeListener_ != null) {
            MEKLog.d(LOG_TAG, "onCodeDetected is called for Unity: " + seltavexCode.toJSONStringPR());
            activate = codeListener_.onCodeDetected(seltavexCode.toJSONStringPR(), mode);
        } else
            MEKLog.e(LOG_TAG, "onCodeDetected is called for Unity while no listener is found: " + seltavexCode.toJSONStringPR());
        return activate;
    }

    public void setCodeListener(PCOCodeListenerUnity listener) {
        // Registers this singleton as the adapter's listener so SDK callbacks pass through the
        // onCode methods above; with code-adapter mode off, the listener still receives results
        // through invokeCallback.
        if(isCodeAdapterModeEnabled() && codeAdapter_ == null) {
            codeAdapter_ = new ActivateCallbackAdapter();
            codeAdapter_.setCodeListener(this);
            SeltavexSdk.setActivateCallback(codeAdapter_);
        }

        codeListener_ = listener;
        sendPendingMessage();
    }

    public void setFullscreen(boolean fullscreen) {
        SeltavexSdk.setFullscreenMode(fullscreen);
    }

    /**
     * The rule is keyed by the activity's class name, so it applies to that class as a whole; a
     * null activity is ignored.
     */
    public void setNFCForegroundForActivity(Activity activity, boolean enabled) {
        if(activity != null) {
            if (enabled)
                SeltavexSdk.addNFCForegroundRule(activity.getClass().getName(),
                        NfcAdapter.FLAG_READER_NFC_A);      // which NFC modes will be supported
            else
                SeltavexSdk.removeNFCForegroundRule(activity.getClass().getName());
        }
    }

    public void setResourceLocale(Context context, String languageCode) {
        SeltavexSdk.setResourcesLocale(context, languageCode);
    }

    // here we set our unity callback and also handles pending messages
    public void setUnityCallback(String gameObjectName, String gameObjectMethodName) {
        // Replaces any earlier callback; a set code listener still takes priority over it in
        // invokeCallback.
        cbSendMessage_ = new UnitySendMessageCallback(gameObjectName, gameObjectMethodName);
        sendPendingMessage();
    }

    public boolean showNFCSettingsFromActivity(Activity activity) {
        return SeltavexSdk.showNFCSettings(activity);
    }

    // starts the code scanner from the given activity
    public void startScannerFromActivity(Activity activity) {
        SeltavexSdk.startCodeScanner(activity);
    }


}
