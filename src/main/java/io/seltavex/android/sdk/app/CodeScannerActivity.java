/*
 * Runs a portrait QR scanning screen and reports each outcome by calling
 * SeltavexSdkInter.handleQRCodeScanner(this), which can then read getContent and isCancelled. A
 * result comes from one of three paths: a camera decode, the back button (a cancel with null
 * content), or a code typed by hand. Manual entry pauses decoding and takes a picture. When the
 * picture arrives, the input panel is shown over a blurred snapshot, and closing the panel resumes
 * decoding. onResume chooses the bottom tip text and which panels are visible from camera
 * permission and NFC state. All view access goes through helper_, which initUI creates inside
 * onCreateInitContent.
 */
package io.seltavex.android.sdk.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.android.BaseCaptureActivity;
import com.pelvirel.android.util.MEKActivityHelper;
import com.pelvirel.android.util.MEKPermissionHelper;

import io.seltavex.android.sdk.content.SeltavexSdk;
import io.seltavex.android.sdk.content.SeltavexSdkInter;

import jp.wasabeef.blurry.Blurry;

/**
 *
 * QRCode扫描界面
 *
 */
public final class CodeScannerActivity extends BaseCaptureActivity
    implements View.OnClickListener,
               TextView.OnEditorActionListener {
    private static final String LOG_TAG = CodeScannerActivity.class.getSimpleName();

    /**
     * Typeface file name that initUI passes to setFont for every text view and button it binds.
     */
    private static final String REGULAR_FONT = "Gotham Medium Regular.ttf";

    /**
     * Hid keys that initUI binds to layout view names through helper_. onClick switches on the
     * value getHidByView returns, so each key must stay distinct.
     */
    private static final int ID2_TXT_BOTTOMTIP = 1;
    private static final int ID2_BTN_ENTERCODE = 2;
    private static final int ID2_VIEW_CAMERABOTTOMLAYOUT = 3;
    private static final int ID2_BTN_ENABLECAMERA = 5;
    private static final int ID2_VIEW_INPUTCODELAYOUT = 6;
    private static final int ID2_BTN_INPUTCODECANCEL = 7;
    private static final int ID2_BTN_INPUTCODEDONE = 8;
    private static final int ID2_EDIT_INPUTCODE = 9;
    private static final int ID2_VIEW_CAMERASHOT = 10;
    private static final int ID2_VIEW_CODEBOTTOMLAYOUT = 11;

    private static final int ID2_VIEW_NFCBOTTOMLAYOUT = 12;
    private static final int ID2_VIEW_TIPBOTTOMLAYOUT = 13;
    private static final int ID2_BTN_ENABLENFC = 14;

    private MEKActivityHelper helper_;
    /**
     * Last reported code, either decoded or typed. It is set to null on back press.
     */
    private String content_;
    /**
     * True only after a back press. A decode or a submitted typed code resets it to false before
     * the handler is notified.
     */
    private boolean isCancelled_;

    /**
     * True from showInputCode until closeInputCode. It guards both methods so repeated taps
     * neither pause decoding twice nor take a second picture.
     */
    private boolean isInputingCode_;

    public String getContent() {
        return content_;
    }

    public boolean isCancelled() {
        return isCancelled_;
    }

    /**
     * Frames decoded while manual entry has paused decoding are ignored, so a late decode cannot
     * replace what the user is typing. The fields are set before the handler call because the
     * handler reads them through the getters.
     */
    @Override
    public final void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        if (isDecodingPaused() == false) {
            content_ = result.getText();
            isCancelled_ = false;
            SeltavexSdkInter.handleQRCodeScanner(this);
        }
    }

    /**
     * Acts only if entry mode is still on when the photo arrives. If the user closed the panel
     * first, nothing is shown. A null photo still opens the panel, just without a snapshot behind
     * it.
     */
    @Override
    public void handleTakePicture(Bitmap photo) {
        super.handleTakePicture(photo);

        if (isInputingCode_ ) {
            showInputUI();

            if (photo != null) {
                ImageView imageView = (ImageView)helper_.getViewHelperByHid(ID2_VIEW_CAMERASHOT).view;
                if (imageView != null) {
                    blurForImageView(imageView, photo);
                }
            }
        }
    }

    /**
     * The bitmap is set first because Blurry captures the view's current drawing. It then
     * downsamples that drawing by a factor of 8, blurs it with radius 10, and writes the result
     * back into the same view.
     */
    private void blurForImageView(ImageView imageView, Bitmap source) {
        imageView.setImageBitmap(source);
        Blurry.with(this).radius(10).sampling(8).capture(imageView).into(imageView);
    }

    /**
     * Clears content_ and marks the scan cancelled, so the handler sees a null code with
     * isCancelled true.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        content_ = null;
        isCancelled_ = true;
        SeltavexSdkInter.handleQRCodeScanner(this);
    }

    /**
     * Views without a bound hid fall through the switch unhandled. Tapping the snapshot behind the
     * input panel closes the panel, the same as the cancel button.
     */
    @Override
    public void onClick(View v) {
        int hid = helper_.getHidByView(v);
        switch (hid) {
            case ID2_BTN_ENTERCODE: {
                showInputCode();
                break;
            }

            case ID2_BTN_ENABLECAMERA: {
                MEKPermissionHelper.openAppSettings(this, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            }

            case ID2_BTN_ENABLENFC: {
                SeltavexSdk.showNFCSettings(this);
                break;
            }

            case ID2_BTN_INPUTCODECANCEL:
            case ID2_VIEW_CAMERASHOT: {
                closeInputCode();
                break;
            }

            case ID2_BTN_INPUTCODEDONE: {
                doneInputCode();
                break;
            }
        }
    }

    /**
     * Orientation and fullscreen are applied before super builds the base layout. initUI runs
     * afterwards and appends its own layout to the content container, on top of whatever is
     * already there.
     */
    @Override
    protected final void onCreateInitContent() {
        // Lock Orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MEKActivityHelper.lockScreenOrientation(this);

        // Full Screen
        if (SeltavexSdk.getFullscreenMode()) {
            MEKActivityHelper.setFullscreenOnCreate(this);
        }

        // Base Layout
        super.onCreateInitContent();

        initUI();
    }

    /**
     * Only events from the code editor are handled. Done submits the code, an actionId of -1
     * closes the panel without submitting, and any other action returns false so default handling
     * continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = false;
        if (v == helper_.getViewByHid(ID2_EDIT_INPUTCODE)) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doneInputCode();
                isHandled = true;
            }

            else if (actionId == -1) {
                closeInputCode();
                isHandled = true;
            }
        }

        return isHandled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The NFC panel is shown only when NFC is available but switched off, which lets the user
        // open NFC settings.
        if (SeltavexSdk.isNFCEnabled() == false && SeltavexSdk.isNFCAvailable()) {
            helper_.getViewHelperByHid(ID2_VIEW_NFCBOTTOMLAYOUT).setVisibility(View.VISIBLE);
        }

        else {
            helper_.getViewHelperByHid(ID2_VIEW_NFCBOTTOMLAYOUT).setVisibility(View.GONE);
        }

        helper_.getViewHelperByHid(ID2_VIEW_TIPBOTTOMLAYOUT).setVisibility(View.VISIBLE);
        // Tip choice: with camera permission, the text reads pco_t_scan_nfc_qr_code if NFC is on,
        // else pco_t_scan_qr_code. Without permission it reads pco_t_scan_nfc_code if NFC is on,
        // else the tip layout is hidden. The enable-camera panel appears only when permission is
        // missing.
        if (hasCameraPermission) {
            if (SeltavexSdk.isNFCEnabled()) {
                helper_.getViewHelperByHid(ID2_TXT_BOTTOMTIP).setTextRes("pco_t_scan_nfc_qr_code");
            }
            else {
                helper_.getViewHelperByHid(ID2_TXT_BOTTOMTIP).setTextRes("pco_t_scan_qr_code");
            }

            helper_.getViewHelperByHid(ID2_VIEW_CAMERABOTTOMLAYOUT).setVisibility(View.GONE);
        }

        else {
            if (SeltavexSdk.isNFCEnabled()) {
                helper_.getViewHelperByHid(ID2_TXT_BOTTOMTIP).setTextRes("pco_t_scan_nfc_code");
            }
            else {
                helper_.getViewHelperByHid(ID2_VIEW_TIPBOTTOMLAYOUT).setVisibility(View.GONE);
            }

            helper_.getViewHelperByHid(ID2_VIEW_CAMERABOTTOMLAYOUT).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless entry mode is on. The flag is cleared and decoding resumed first, then
     * the snapshot, focus, keyboard and panel are torn down.
     */
    private void closeInputCode() {
        if (isInputingCode_) {
            isInputingCode_ = false;
            resumeDecoding();

            // Camera
            helper_.getViewHelperByHid(ID2_VIEW_CAMERASHOT).setVisibility(View.INVISIBLE);

            // Edit
            helper_.getViewByHid(ID2_EDIT_INPUTCODE).clearFocus();

            // The keyboard is hidden using the editor's window token, which stays valid after
            // clearFocus. If the editor is missing, it is left alone.
            View editor = helper_.getViewByHid(ID2_EDIT_INPUTCODE);
            if (editor != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            }

            // Layout
            helper_.getViewHelperByHid(ID2_VIEW_INPUTCODELAYOUT).setVisibility(View.GONE);
        }
    }

    /**
     * The text is read before closing the panel. An empty entry just closes the panel and resumes
     * scanning without notifying the handler.
     */
    private void doneInputCode() {
        String code = ((EditText)(helper_.getViewByHid(ID2_EDIT_INPUTCODE))).getEditableText().toString();
        closeInputCode();

        if (code != null && code.length() > 0) {
            content_ = code;
            isCancelled_ = false;
            SeltavexSdkInter.handleQRCodeScanner(this);
        }
    }

    /**
     * The layout and view ids are looked up by resource name at runtime, so a renamed resource
     * breaks binding here. The input panel starts hidden and the enter-code bar starts visible.
     */
    private void initUI() {
        helper_ = new MEKActivityHelper(this);
        ViewGroup bgView = (ViewGroup)findViewById(android.R.id.content);
        LayoutInflater.from(this).inflate(helper_.getIdentifier("layout", "pco_activity_qrscanner"), bgView, true);

        helper_.bindViewIdToHid("scanner_bottomtip", ID2_TXT_BOTTOMTIP)
            .setFont(REGULAR_FONT);
        helper_.bindViewIdToHid("scanner_entercodebtn", ID2_BTN_ENTERCODE)
            .setOnClickListener(this)
            .setFont(REGULAR_FONT);
        helper_.bindViewIdToHid("scanner_camerabottomlayout", ID2_VIEW_CAMERABOTTOMLAYOUT);
        helper_.bindViewIdToHid("scanner_enablecamerabtn", ID2_BTN_ENABLECAMERA)
            .setOnClickListener(this)
            .setFont(REGULAR_FONT);
        helper_.bindViewIdToHid("scanner_codebottomlayout", ID2_VIEW_CODEBOTTOMLAYOUT);
        helper_.bindViewIdToHid("scanner_tipbottomlayout", ID2_VIEW_TIPBOTTOMLAYOUT);
        helper_.bindViewIdToHid("scanner_nfcbottomlayout", ID2_VIEW_NFCBOTTOMLAYOUT);
        helper_.bindViewIdToHid("scanner_enablenfcbtn", ID2_BTN_ENABLENFC)
            .setOnClickListener(this)
            .setFont(REGULAR_FONT);
        helper_.bindViewIdToHid("scanner_inputcodelayout", ID2_VIEW_INPUTCODELAYOUT)
            .setVisibility(View.GONE);
        helper_.bindViewIdToHid("scanner_inputcodeedit", ID2_EDIT_INPUTCODE)
            .setOnEditorActionListener(this)
            .setFont(REGULAR_FONT);
        helper_.bindViewIdToHid("scanner_inputcancelbtn", ID2_BTN_INPUTCODECANCEL)
            .setOnClickListener(this)
            .setFont(REGULAR_FONT);
        helper_.bindViewIdToHid("scanner_inputdonebtn", ID2_BTN_INPUTCODEDONE)
            .setOnClickListener(this)
            .setFont(REGULAR_FONT);
        helper_.bindViewIdToHid("scanner_camerashot", ID2_VIEW_CAMERASHOT)
            .setOnClickListener(this);

        helper_.getViewHelperByHid(ID2_VIEW_CODEBOTTOMLAYOUT).setVisibility(View.VISIBLE);
    }

    /**
     * Decoding is paused before the picture is requested so handleDecode ignores frames in
     * between. The picture result arrives later in handleTakePicture, which shows the input panel.
     */
    private void showInputCode() {
        if (isInputingCode_ == false) {
            isInputingCode_ = true;
            pauseDecoding();
            takePicture();
        }
    }

    /**
     * Clears the previous snapshot and any old text so a reopened panel starts empty. The keyboard
     * is forced open only if the editor actually gained focus.
     */
    private void showInputUI() {
        if (isInputingCode_) {
            ((ImageView)helper_.getViewHelperByHid(ID2_VIEW_CAMERASHOT).view).setImageDrawable(null);
            helper_.getViewHelperByHid(ID2_VIEW_CAMERASHOT).setVisibility(View.VISIBLE);
            helper_.getViewHelperByHid(ID2_EDIT_INPUTCODE).setText("");
            helper_.getViewHelperByHid(ID2_VIEW_INPUTCODELAYOUT).setVisibility(View.VISIBLE);

            // Edit
            View editor = helper_.getViewByHid(ID2_EDIT_INPUTCODE);
            if (editor.requestFocus()) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editor, InputMethodManager.SHOW_FORCED);
            }
        }
    }
}
