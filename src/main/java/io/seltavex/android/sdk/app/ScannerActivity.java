/*
 * Obtains a code from a decoded camera image, an NFC intent or a string extra, then either runs
 * the activation task or returns the prepared parameters at once. onStart reads the intent extras
 * and attaches the UI view, and onResume enables NFC dispatch, sets camera visibility from the
 * permission check and feeds direct or NFC content into onScannerActivityScannedContent;
 * handleDecode does the same for camera scans. The fields waitingForContent_ and activateTask_
 * together make content accepted only once, and let a resume after a stop start the activation
 * again. Each outcome reaches the caller through sendResult as a JSON string. Static helpers build
 * the same parameter JSON without an activity, and run named tasks through a weakly held callback.
 */
package io.seltavex.android.sdk.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.android.BaseCaptureActivity;
import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.net.NetworkManager;
import com.pelvirel.android.nfc.NfcData;
import com.pelvirel.android.util.MEKHandlerHelper;
import com.pelvirel.android.util.MEKLog;

import io.seltavex.android.sdk.content.SeltavexSdk;
import io.seltavex.android.sdk.content.SeltavexSdkInter;
import io.seltavex.android.sdk.task.PcoTask;
import io.seltavex.android.sdk.task.PcoTaskFactory;
import io.seltavex.android.sdk.task.PcoTaskResult;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a QR code, or takes the code from an NFC tag or from the intent, then
 * activates the core with it (unless {@link #INTENT_EXTRA_KEY_NOACTIVATION} is
 * set) and returns the result as a JSON string in
 * {@link #INTENT_EXTRA_KEY_RESULT}.
 */
@Deprecated
public class ScannerActivity extends BaseCaptureActivity
  implements PcoTask.Callback {

  private static final String LOG_TAG = ScannerActivity.class.getSimpleName();

  /**
   * The value stored in contentType_ selects which field getContentString reads and which
   * PCO_CODE_SOURCE value onScannerActivityScannedContent writes.
   */
  public static final String CONTENT_TYPE_QRCODE = "QRCODE";
  public static final String CONTENT_TYPE_NFC = "NFC";
  public static final String CONTENT_TYPE_DIRECT = "DIRECT";

  public static final String TASK_ACTIVATECORE = "ACTIVATE_CORE";

  /**
   * makeResult writes these codes into "error_code"; code 2 also appears in the fixed JSON
   * fallback strings, and code 3 in the bridge's no-network string.
   */
  public static final int ERROR_CODE_NO_ERROR = 0;
  public static final int ERROR_CODE_USER_CANCELLED = 1;
  public static final int ERROR_CODE_JSON_FORMAT = 2;
  public static final int ERROR_CODE_NETWORK_ERROR = 3;
  public static final int ERROR_CODE_SERVER_ERROR = 4;

  public static final String INTENT_EXTRA_KEY_DIRECTCONTENT =
      "io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_DIRECTCODE";
  public static final String INTENT_EXTRA_KEY_NOACTIVATION =
      "io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_NOACTIVATION";
  public static final String INTENT_EXTRA_KEY_HIDECORE =
      "io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_HIDECORE";
  public static final String INTENT_EXTRA_KEY_HIDETITLE =
      "io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_HIDETITLE";
  public static final String INTENT_EXTRA_KEY_HIDETIP =
      "io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_HIDETIP";
  public static final String INTENT_EXTRA_KEY_HIDECEMERA =
      "io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_HIDECEMERA";

  public static final String INTENT_EXTRA_KEY_RESULT =
      "io.seltavex.android.sdk.ScannerActivity.INTENT_EXTRA_KEY_RESULT";

  protected String contentType_;
  protected String qrcodeString_;
  protected NfcData nfcData_;
  protected String directContent_;

  /**
   * Starts true and is set false when the first content is accepted; nothing shown sets it back,
   * so later decodes and intents are ignored for the life of this instance.
   */
  protected boolean waitingForContent_ = true;
  /**
   * False for camera scans and direct content sets it true; for NFC it takes the value of
   * NfcData.isIntentPassNfc.
   */
  protected boolean isContentFromOutside_ = false;
  /**
   * Read from the intent in onStart; when true the scanned parameters are returned without
   * contacting the server.
   */
  protected boolean noActivation_;

  protected ScannerUIView uiView_;

  /**
   * The hide request from the intent, applied in onResume only when camera permission is held;
   * without permission the camera is hidden regardless.
   */
  protected boolean mHideCameraSet;

  /**
   * Non-null while an activation started by this screen is pending; onScannerActivityStop cancels
   * it and clears it, which lets onResume start it again.
   */
  protected PcoTask activateTask_;

  private static final int PERMISSIONS_REQUEST_CAMERA = 1;

  /**
   * The bridge copies params when it is built, so the caller may reuse its bundle; the task runs
   * after delayMillis on the helper's delayed call.
   */
  public static void executeTask(String name, Bundle params,
                                 TaskCallback callback,
                                 long delayMillis) {
    CallbackBridge bridge = new CallbackBridge(name, params, callback);

    bridge.delayExecuteTask(delayMillis);
  }

  /**
   * Converts the string to a JSONObject, then to a Bundle through the overload below, before
   * scheduling.
   */
  public static void executeTask(String name, String paramsJsonString,
                                 TaskCallback callback,
                                 long delayMillis) {
    JSONObject json = JSONHelper.newJSONObjectNoException(paramsJsonString);

    executeTask(name, json, callback, delayMillis);
  }

  public static void executeTask(String name, JSONObject paramsJson,
                                 TaskCallback callback,
                                 long delayMillis) {
    Bundle bundle = JSONHelper.toBundle(paramsJson);

    executeTask(name, bundle, callback, delayMillis);
  }

  /**
   * Keeps the text after the last '/', removes every '-', and cuts the result to 10 characters;
   * for example "a/b/12-34-56-78-90-12" becomes "123456789012" and then "1234567890". Text without
   * '/' is used whole, shorter results are kept as they are, and null gives null.
   */
  private static String getContentCode(String content) {
    String content2 = null;

    if (content != null) {
      int indexHead = content.lastIndexOf('/');
      if (indexHead != -1) {
        content = content.substring(indexHead + 1);
      }

      content2 = content.replace("-", "");
      if (content2.length() > 10) {
        content2 = content2.substring(0, 10);
      }
    }

    return content2;
  }

  /**
   * Builds the same PCO_CODE and PCO_CODE_SOURCE pair that onScannerActivityScannedContent uses
   * for direct content, with source "3", or returns null for null input.
   */
  public static String getTaskParamsStringFromDirectContent(String content) {
    String result = null;

    if (content != null) {
      Bundle b = new Bundle();
      b.putString("PCO_CODE", getContentCode(content));
      b.putString("PCO_CODE_SOURCE", "3");

      result = JSONHelper.fromBundle(b).toString();
    }

    return result;
  }

  /**
   * Returns null unless the intent has an NFC action and parses; a tag without a URI still yields
   * a result, with a null PCO_CODE and the tag id under NFC_TAG_ID.
   */
  public static String getTaskParamsStringFromNfcItent(Intent intent) {
    String result = null;

    if (NfcData.nfcIntentAction(intent) != null) {
      NfcData nfcData = NfcData.parseIntent(intent);

      if (nfcData != null) {
        Bundle b = new Bundle();
        b.putString("PCO_CODE", getContentCode(
            nfcData.uri != null ? nfcData.uri.toString() : null));
        b.putString("PCO_CODE_SOURCE", "2");
        b.putString("NFC_TAG_ID", nfcData.id);

        result = JSONHelper.fromBundle(b).toString();
      }
    }

    return result;
  }

  /**
   * Same shape as the direct-content helper, with source "1" as used for camera scans.
   */
  public static String getTaskParamsStringFromQRContent(String content) {
    String result = null;

    if (content != null) {
      Bundle b = new Bundle();
      b.putString("PCO_CODE", getContentCode(content));
      b.putString("PCO_CODE_SOURCE", "1");

      result = JSONHelper.fromBundle(b).toString();
    }

    return result;
  }

  /**
   * Gives null when no content has been accepted yet, for an unknown type, or for NFC data without
   * a URI.
   */
  public final String getContentString() {
    String result = null;

    if (CONTENT_TYPE_QRCODE.equals(contentType_)) {
      result = qrcodeString_;
    } else if (CONTENT_TYPE_NFC.equals(contentType_)) {
      if (nfcData_ != null && nfcData_.uri != null) {
        result = nfcData_.uri.toString();
      }
    } else if (CONTENT_TYPE_DIRECT.equals(contentType_)) {
      result = directContent_;
    }

    return result;
  }

  public final String getContentType() {
    return contentType_;
  }

  public final NfcData getNfcData() {
    return nfcData_;
  }

  /**
   * Overridable factory for the UI; onStart skips attaching the view when this returns null.
   */
  protected ScannerUIView getScannerUIView(int viewComponent) {
    return new ScannerUIView(this, viewComponent);
  }

  @Override
  public final void handleDecode(Result rawResult, Bitmap barcode,
                                 float scaleFactor) {
    // Once content is accepted, further decodes are dropped, so one scan starts at most one
    // activation.
    if (waitingForContent_) {
      isContentFromOutside_ = false;
      contentType_ = CONTENT_TYPE_QRCODE;
      qrcodeString_ = rawResult.getText();

      waitingForContent_ = false;

      onScannerActivityScannedContent();
    }
  }

  public final void hideCamera() {
    // closeCamera runs only on the first change to hidden; later calls just keep the flag set.
    if (!mHideCamera) {
      closeCamera();
    }
    mHideCamera = true;
  }

  public final boolean isContentFromOutside() {
    return isContentFromOutside_;
  }

  public final boolean isHideCamera() {
    return mHideCamera;
  }

  protected String makeResult(boolean succeed, int errorCode,
                              String errorMessage, PcoTaskResult taskResult) {
    return makeResult(succeed, errorCode, errorMessage, taskResult, null);
  }

  /**
   * A success carries the trimmed code as raw_code, and a failure carries error_code and
   * error_message instead. activation_params is stored as a JSON string inside the object, not as
   * a nested object. Any JSONException gives the fixed error-code-2 string.
   */
  protected String makeResult(boolean succeed, int errorCode,
                              String errorMessage, PcoTaskResult taskResult,
                              Bundle activationParams) {
    String result = null;
    try {
      JSONObject json = new JSONObject();
      if (succeed) {
        json.put("result", "succeeded");
        String contentCode = getContentCode(getContentString());
        if (contentCode != null) {
          json.put("raw_code", contentCode);
        }
      } else {
        json.put("result", "failed");
        json.put("error_code", errorCode);
        json.put("error_message", errorMessage);
      }

      if (taskResult != null) {
        JSONArray arr = taskResult.getJSONArray();
        if (arr != null) {
          json.put("result_array", arr);
        }
      }

      if (activationParams != null) {
        JSONObject paramsJson = JSONHelper.fromBundle(activationParams);
        if (paramsJson != null) {
          json.put("activation_params", paramsJson.toString());
        }
      }

      result = json.toString();
    } catch (JSONException e) {
      e.printStackTrace();

      result = "{\"result\":\"failed\",\"error_code\":2,\"error_message\":\"json format error.\"}";
    }

    return result;
  }

  @Override
  public final void onBackPressed() {
    // The result is set without finishing, because super.onBackPressed handles leaving the screen.
    sendResult(makeResult(false, ERROR_CODE_USER_CANCELLED, "user cancelled.",
                          null),
        false);

    super.onBackPressed();
  }

  @Override
  protected final void onCreateInitContent() {
    super.onCreateInitContent();

    MEKLog.setDebugFromAppDebuggable(this);
    MEKLog.d(LOG_TAG,
        "Package name: " + this.getApplicationContext().getPackageName());
  }

  @Override
  protected final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Replaces the stored intent so that the getIntent call in the following onResume sees a newly
    // delivered NFC intent.
    this.setIntent(intent);
  }

  @Override
  protected final void onPause() {
    // needed by NFC Foreground Dispatch
    NfcData.onPauseDisableForegroundDispatch(this);

    onScannerActivityPause();

    super.onPause();
  }

  @Override
  public final void onPcoTaskFinished(PcoTaskResult taskResult) {
    // Every failed task is reported as error code 4 with the task's result array attached, and the
    // activity finishes in both branches.
    if (taskResult.isSucceeded()) {
      sendResult(makeResult(true, ERROR_CODE_NO_ERROR, null, taskResult), true);
    } else {
      sendResult(makeResult(false, ERROR_CODE_SERVER_ERROR, "server error.",
                            taskResult),
          true);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case PERMISSIONS_REQUEST_CAMERA: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
        return;
      }
    }
  }

  @Override
  protected final void onResume() {
    // Registers this class for NFC foreground handling before dispatch is enabled.
    SeltavexSdk.addNFCForegroundRule(this.getClass().getName(), 0);
    // needed by NFC Foreground Dispatch
    NfcData.onResumeEnableForegroundDispatch(this);

    // When permission is missing this shows a rationale toast or requests it, and the camera stays
    // hidden for this resume.
    if(!checkPermissions(Manifest.permission.CAMERA, PERMISSIONS_REQUEST_CAMERA)) {
      mHideCamera = true;
    } else {
      mHideCamera = mHideCameraSet;

    }

    onScannerActivityResume();

    // Content was accepted but no task is pending, as after onStop cancelled it, so the activation
    // is restarted.
    if (!waitingForContent_ && activateTask_ == null) {
      onScannerActivityScannedContent();
    }

    Intent intent = getIntent();
    // Direct content is checked first, so when both are present it wins over an NFC intent; either
    // branch runs only while still waiting.
    if (directContent_ != null && waitingForContent_) {

      isContentFromOutside_ = true;
      contentType_ = CONTENT_TYPE_DIRECT;

      waitingForContent_ = false;

      onScannerActivityScannedContent();
    } else if (NfcData.nfcIntentAction(intent) != null && waitingForContent_) {
      NfcData nfcData = NfcData.parseIntent(intent);
      if (nfcData != null) {
        contentType_ = CONTENT_TYPE_NFC;
        nfcData_ = nfcData;
        isContentFromOutside_ = NfcData.isIntentPassNfc(intent);

        waitingForContent_ = false;

        onScannerActivityScannedContent();
      }
    }

    // The base class resumes only after camera visibility and content handling are settled.
    super.onResume();
  }

  protected void onScannerActivityPause() {

  }

  protected void onScannerActivityResume() {
    // Moves the view only from INITIALIZED, so a view already in ACTIVATING keeps that status
    // across resumes.
    if ("INITIALIZED".equals(uiView_.getViewStatus())) {
      uiView_.setViewStatus("SCANNING");
    }
  }

  /**
   * Builds the task parameters from the accepted content, adding NFC_TAG_ID for NFC. With
   * noActivation_ these parameters go back to the caller at once under activation_params and the
   * activity finishes; otherwise the activation task starts and its result arrives in
   * onPcoTaskFinished.
   */
  protected void onScannerActivityScannedContent() {
    MEKLog.d(LOG_TAG, "Scanned code: " + getContentCode(getContentString()));

    Bundle taskParams = new Bundle();
    taskParams.putString("PCO_CODE", getContentCode(getContentString()));
    if (CONTENT_TYPE_QRCODE.equals(contentType_)) {
      taskParams.putString("PCO_CODE_SOURCE", "1");
    } else if (CONTENT_TYPE_NFC.equals(contentType_)) {
      taskParams.putString("PCO_CODE_SOURCE", "2");
      if (nfcData_ != null) {
        taskParams.putString("NFC_TAG_ID", nfcData_.id);
      }
    } else if (CONTENT_TYPE_DIRECT.equals(contentType_)) {
      taskParams.putString("PCO_CODE_SOURCE", "3");
    }

    if (noActivation_) {
      sendResult(makeResult(true, ERROR_CODE_NO_ERROR, null, null, taskParams),
          true);
    } else {
      activateTask_ = PcoTaskFactory.exectueTask(TASK_ACTIVATECORE, taskParams,
          this);

      uiView_.setViewStatus("ACTIVATING");
    }
  }

  /**
   * Cancels any pending activation and detaches the UI view; onStart builds a new view, so a stop
   * and restart never leaves two views attached.
   */
  protected void onScannerActivityStop() {
    if (activateTask_ != null) {
      activateTask_.cancel(true);
      activateTask_ = null;
    }

    if (uiView_ != null) {
      uiView_.destroy();

      ViewGroup vGroup = (ViewGroup) findViewById(android.R.id.content);
      vGroup.removeView(uiView_.getContentView());

      uiView_ = null;
    }
  }

  /**
   * Reads every extra before super.onStart, so the hooks called later see the current intent's
   * settings.
   */
  @Override
  protected void onStart() {
    Intent intent = getIntent();
    noActivation_ = intent
        .getBooleanExtra(ScannerActivity.INTENT_EXTRA_KEY_NOACTIVATION, false);

    // Begins with all display flags and clears one bit for each hide extra; with only HIDETITLE
    // set, the mask is DISPLAY_FLAG_ALL with the DISPLAY_FLAG_TITLE bit cleared.
    int component = ScannerUIView.DISPLAY_FLAG_ALL;
    if (intent.getBooleanExtra(ScannerActivity.INTENT_EXTRA_KEY_HIDETITLE,
        false)) {
      component &= ~ScannerUIView.DISPLAY_FLAG_TITLE;
    }
    if (intent.getBooleanExtra(ScannerActivity.INTENT_EXTRA_KEY_HIDECORE,
        false)) {
      component &= ~ScannerUIView.DISPLAY_FLAG_CORE;
    }
    if (intent.getBooleanExtra(ScannerActivity.INTENT_EXTRA_KEY_HIDETIP,
        false)) {
      component &= ~ScannerUIView.DISPLAY_FLAG_TIP;
    }

    uiView_ = getScannerUIView(component);

    if (uiView_ != null) {
      ViewGroup vGroup = (ViewGroup) findViewById(android.R.id.content);
      vGroup.addView(uiView_.getContentView());
    }

    directContent_ = intent
        .getStringExtra(ScannerActivity.INTENT_EXTRA_KEY_DIRECTCONTENT);

    // Only stored here; onResume decides whether it takes effect.
    mHideCameraSet = intent
        .getBooleanExtra(ScannerActivity.INTENT_EXTRA_KEY_HIDECEMERA, false);

    super.onStart();
  }

  @Override
  protected void onStop() {
    onScannerActivityStop();

    super.onStop();
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    uiView_.onWindowFocusChanged(hasFocus);

    super.onWindowFocusChanged(hasFocus);
  }

  protected void sendResult(String resultString, boolean finishActivity) {
    Intent intent = new Intent();
    intent.putExtra(ScannerActivity.INTENT_EXTRA_KEY_RESULT, resultString);
    // RESULT_OK is used even for cancellation and errors, so callers must read "result" in the
    // JSON to tell them apart.
    setResult(Activity.RESULT_OK, intent);

    if (finishActivity) {
      finish();
    }
  }

  /**
   * @return true if permission was granted, false otherwise.
   */
  private boolean checkPermissions(String permission, int requestCode) {
    boolean retval;

    // When a rationale is due only a toast is shown and no request is made; in both branches the
    // method returns false until permission is held.
    if (ContextCompat.checkSelfPermission(this, permission)
        != PackageManager.PERMISSION_GRANTED) {

      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        // Explain to the user why the camera is needed
        Toast.makeText(this, "Please allow camera access to scan a QR-Code.",
            Toast.LENGTH_SHORT).show();
      } else {
        ActivityCompat.requestPermissions(this, new String[]{permission},
            requestCode);
      }
      retval=false;
    } else {
      retval=true;
    }

    return retval;
  }
  /**
   * Receives the task name, the bridge's copy of the parameters and the JSON result string.
   */
  public static interface TaskCallback {
    void onScannerActivityTaskCallback(String name, Bundle params, String result);
  }

  /**
   * Adapts a task callback to TaskCallback while holding the caller only weakly, so a pending task
   * does not keep it reachable; if it has been collected, the result is dropped.
   */
  private static final class CallbackBridge implements PcoTask.Callback {

    private WeakReference<TaskCallback> callbackWeakRef_;
    private String taskName_;
    private Bundle taskParams_;

    public CallbackBridge(String name, Bundle params, TaskCallback callback) {
      taskName_ = name;
      // Cloning keeps later changes to the caller's bundle away from the scheduled task.
      taskParams_ = params != null ? (Bundle) params.clone() : null;
      callbackWeakRef_ = new WeakReference<TaskCallback>(callback);
    }

    private void invokeCallback(String result) {
      TaskCallback callback = this.callbackWeakRef_.get();

      if (callback != null) {
        callback.onScannerActivityTaskCallback(taskName_, taskParams_, result);
      }
    }

    public void delayExecuteTask(long delayMillis) {
      MEKHandlerHelper.delayCall(new Runnable() {
        @Override
        public void run() {
          // Network availability is checked when the delayed runnable runs, not when it is
          // scheduled.
          if (!NetworkManager
              .isNetworkAvailable(SeltavexSdkInter.getApplication())) {
            String result = "{\"result\":\"failed\",\"error_code\":3,\"error_message\":\"no available network.\"}";

            invokeCallback(result);
          } else {
            PcoTaskFactory.exectueTask(taskName_, taskParams_, CallbackBridge.this);
          }
        }
      }, delayMillis);
    }

    @Override
    public void onPcoTaskFinished(PcoTaskResult taskResult) {
      String resultString;
      try {
        // Unlike makeResult, this result carries only "result" and "result_array", with no error
        // code or message for failed tasks.
        JSONObject json = new JSONObject();
        if (taskResult.isSucceeded()) {
          json.put("result", "succeeded");
        } else {
          json.put("result", "failed");
        }

        if (taskResult != null) {
          JSONArray arr = taskResult.getJSONArray();
          if (arr != null) {
            json.put("result_array", arr);
          }
        }

        resultString = json.toString();
      } catch (JSONException e) {
        e.printStackTrace();

        resultString = "{\"result\":\"failed\",\"error_code\":2,\"error_message\":\"json format error.\"}";
      }

      invokeCallback(resultString);
    }
  }
}
