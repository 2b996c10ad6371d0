/*
 * Builds a scanner screen entirely in code inside a RelativeLayout and updates it as the scan
 * status changes. The display-flag bitmask given at construction decides which parts exist: a
 * layered core animation, a title bar, and a bottom tip with an NFC button. Any part left out
 * keeps its views null, so each later method checks the same flag before touching them.
 * setViewStatus drives the screen, onWindowFocusChanged records when the window appeared so the
 * animation can wait, and destroy releases the drawables.
 */
package io.seltavex.android.sdk.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.android.nfc.NfcData;
import com.pelvirel.android.util.MEKActivityHelper;
import com.pelvirel.android.util.MEKContextHelper;
import com.pelvirel.android.util.MEKLayoutHelper;

import java.util.ArrayList;

/**
 * Also serves as the click listener for its own NFC button.
 */
@Deprecated
public class ScannerUIView implements View.OnClickListener {
    /**
     * Tags stored on views so onClick can tell which view was clicked; the handler reads them back
     * as Integer.
     */
    private static final int TAG_TEXTVIEW_TIP = 1;
    private static final int TAG_BUTTON_ENABLENFC = 2;

    /**
     * Values for setViewStatus and getViewStatus; only SCANNING and ACTIVATING change the screen.
     */
    public static final String STATUS_INITIALIZED = "INITIALIZED";
    public static final String STATUS_SCANNING = "SCANNING";
    public static final String STATUS_ACTIVATING = "ACTIVATING";

    /**
     * States of the core animation: READY is set once its views and drawables exist, PLAYING once
     * a start is scheduled, and WAITLOADING records a start request made before READY.
     */
    private static final int ANIMATION_STATUS_INITIALIZED = 0;
    private static final int ANIMATION_STATUS_LOADING = 1;
    private static final int ANIMATION_STATUS_WAITLOADING = 2;
    private static final int ANIMATION_STATUS_READY = 3;
    private static final int ANIMATION_STATUS_PLAYING = 4;

    /**
     * Bits of the displayFlag bitmask; ALL is 7, the three bits together, and 5 for example shows
     * the title and tip without the core animation.
     */
    public static final int DISPLAY_FLAG_TITLE = 1;
    public static final int DISPLAY_FLAG_CORE = 1 << 1;
    public static final int DISPLAY_FLAG_TIP = 1 << 2;
    public static final int DISPLAY_FLAG_ALL = 7;

    private ScannerActivity activity_;

    private int displayFlag_;

    // view
    private RelativeLayout contentView_;
    private ViewGroup animationView_;
    private ImageView topBarBack_;
    private ImageView topBarTitle_;
    private ImageView coreStaticView_;
    private ImageView coreCircleView_;
    private ImageView coreBeehiveView_;
    private ImageView coreOutcoreView_;
    private ImageView coreDotView_;

    // animation
    private AnimationSet coreOutcoreAnim_;
    /**
     * Set to INITIALIZED in initView and left there when the core flag is absent, in which case
     * the animation is never started.
     */
    private int animationStatus_;
    protected ProgressBar progressBar_;
    /**
     * Time of the last window focus gain in milliseconds; 0 until the first gain, which
     * startProgressingAnimation treats as no time elapsed.
     */
    private long windowShowedTime_;

    // bottom
    protected LinearLayout bottomView_;
    protected TextView tipText_;
    protected Button nfcEnableButton_;

    // status
    private String status_;

    private ArrayList<Bitmap> bitmaps_;

    /**
     * Builds all views at once, so the content view is ready for getContentView as soon as the
     * constructor returns.
     */
    public ScannerUIView(ScannerActivity activity, int displayFlag) {
        activity_ = activity;
        status_ = STATUS_INITIALIZED;
        displayFlag_ = displayFlag;
        initView();
    }

    /**
     * True when any bit of the argument is set in the stored flags, so passing ALL matches if at
     * least one part is shown.
     */
    private boolean hasDisplayFlag(int displayFlag) {
        return (displayFlag_ & displayFlag) != 0;
    }

    /**
     * Must run after contentView_ exists, since it adds children to it. Creates the core views
     * only under the core flag and the title views only under the title flag.
     */
    private void initAnimationView(Context context) {
        if (hasDisplayFlag(DISPLAY_FLAG_CORE)) {
            coreStaticView_ = new ImageView(context);
            coreStaticView_.setImageResource(MEKActivityHelper.getIdentifier(context, "drawable",
                    "scan_core_animation_core0001"));
            coreBeehiveView_ = new ImageView(context);
            coreCircleView_ = new ImageView(context);
            coreOutcoreView_ = new ImageView(context);
            coreDotView_ = new ImageView(context);

            // set animation view
            MEKLayoutHelper.relativeParamsWrapContent(coreStaticView_,
                    new int[]{RelativeLayout.CENTER_IN_PARENT});

            // The moving layers live in their own layout so the whole stack can be shown or hidden
            // in one step.
            animationView_ = MEKLayoutHelper.relativeLayout(context, 0);
            MEKLayoutHelper.relativeParamsMatchParent(animationView_);

            // core bee hive
            MEKLayoutHelper.relativeParamsWrapContent(coreBeehiveView_,
                    new int[]{RelativeLayout.CENTER_IN_PARENT});
            animationView_.addView(coreBeehiveView_);

            // core middle circle
            MEKLayoutHelper.relativeParamsWrapContent(coreCircleView_,
                    new int[]{RelativeLayout.CENTER_IN_PARENT});
            animationView_.addView(coreCircleView_);

            // core out core
            MEKLayoutHelper.relativeParamsWrapContent(coreOutcoreView_,
                    new int[]{RelativeLayout.CENTER_IN_PARENT});
            animationView_.addView(coreOutcoreView_);

            // core dot
            MEKLayoutHelper.relativeParamsWrapContent(coreDotView_,
                    new int[]{RelativeLayout.CENTER_IN_PARENT});
            animationView_.addView(coreDotView_);

            // Adding the static first frame before the animation layout puts the layout above it
            // in the RelativeLayout's draw order; the static frame is what the user sees until the
            // animation starts.
            contentView_.addView(coreStaticView_);
            contentView_.addView(animationView_);

            animationView_.setVisibility(View.GONE);

            // These backgrounds must be animation drawables, because
            // startProgressingAnimationInternal casts them to AnimationDrawable to start them.
            coreBeehiveView_
                    .setBackgroundResource(MEKActivityHelper.getIdentifier(activity_, "drawable",
                            "pco_corelayer1_anim"));
            coreCircleView_.setImageResource(MEKActivityHelper.getIdentifier(activity_, "drawable", "circle"));
            coreOutcoreView_
                    .setBackgroundResource(MEKActivityHelper.getIdentifier(activity_, "drawable",
                            "pco_corelayer3_anim"));
            coreDotView_.setBackgroundResource(MEKActivityHelper.getIdentifier(activity_, "drawable",
                    "pco_corelayer4_anim"));

            // The out-core layer gets both a frame animation in its background and this loaded
            // view animation; the cast expects the anim resource's root to be a set.
            coreOutcoreAnim_ = (AnimationSet) AnimationUtils.loadAnimation(activity_,
                    MEKActivityHelper.getIdentifier(activity_, "anim", "pco_corelayer3_animation"));
            // Only here does the state reach READY, which startProgressingAnimation requires
            // before playing.
            animationStatus_ = ANIMATION_STATUS_READY;
        }

        if (hasDisplayFlag(DISPLAY_FLAG_TITLE)) {
            topBarBack_ = new ImageView(context);
            topBarBack_.setImageResource(MEKActivityHelper.getIdentifier(context, "drawable",
                    "scan_gradient_shade"));
            topBarBack_.setScaleType(ImageView.ScaleType.FIT_XY);

            topBarTitle_ = new ImageView(context);
            topBarTitle_.setImageResource(MEKActivityHelper.getIdentifier(context, "drawable",
                    "scan_txt_seltavex"));
            MEKLayoutHelper.relativeParams(topBarBack_,
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The top margin of 40 is passed straight to setMargins, so it is in pixels, unlike
            // the dp-converted bottom margin in initBottomView.
            MEKLayoutHelper
                    .relativeParamsWrapContent(topBarTitle_, new int[]{
                            RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL})
                    .setMargins(0, 40, 0, 0);

            contentView_.addView(topBarBack_);
            contentView_.addView(topBarTitle_);
        }
    }

    /**
     * Builds the bottom column of tip text above the NFC button only under the tip flag, and
     * registers this object as the button's click listener.
     */
    private void initBottomView(ScannerActivity activity) {
        if (hasDisplayFlag(DISPLAY_FLAG_TIP)) {
            tipText_ = new TextView(activity);
            tipText_.setTag(TAG_TEXTVIEW_TIP);
            tipText_.setTextColor(Color.WHITE);
            tipText_.setTextSize(24);

            nfcEnableButton_ = new Button(activity);
            nfcEnableButton_.setTag(TAG_BUTTON_ENABLENFC);
            // Clearing the transformation method stops the button from reformatting its label,
            // such as forcing capitals, so the text shows as written.
            nfcEnableButton_.setTransformationMethod(null);
            nfcEnableButton_.setTextSize(16);
            nfcEnableButton_.setTextColor(Color.WHITE);
            nfcEnableButton_.setText("Or, Enable NFC Scanning");
            nfcEnableButton_.setOnClickListener(this);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.TRANSPARENT);
            drawable.setCornerRadius(7);
            drawable.setStroke(1, Color.WHITE);
            nfcEnableButton_.setBackgroundDrawable(drawable);

            // Bottom spacing converted from 8 dp, so it scales with screen density.
            int marginbottom = MEKContextHelper.getPXFromDP(activity, 8);

            bottomView_ = MEKLayoutHelper.linearLayout(activity, LinearLayout.VERTICAL, 1);
            MEKLayoutHelper.relativeParamsWrapContent(bottomView_, new int[]{
                    RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
            MEKLayoutHelper.linearParamsWrapContent(tipText_).setMargins(0, 0, 0,
                    marginbottom);
            bottomView_.addView(tipText_);
            MEKLayoutHelper.linearParamsWrapContent(nfcEnableButton_).setMargins(0, 0, 0,
                    marginbottom);
            bottomView_.addView(nfcEnableButton_);

            contentView_.addView(bottomView_);
        }
    }

    /**
     * Clears the drawables of the core layers, which the delayed start checks for. Recycles each
     * stored bitmap and drops the list so a repeated call does not recycle them again.
     */
    private void removeAllResource() {
        if (hasDisplayFlag(DISPLAY_FLAG_CORE)) {
            coreBeehiveView_.setBackgroundDrawable(null);
            coreCircleView_.setImageBitmap(null);
            coreOutcoreView_.setBackgroundDrawable(null);
            coreDotView_.setBackgroundDrawable(null);
            if (bitmaps_ != null) {
                for (Bitmap bmp : bitmaps_) {
                    bmp.recycle();
                }
                bitmaps_ = null;
            }
        }
    }

    /**
     * Both setters do nothing when the tip flag is absent, since the bottom views were never
     * created then.
     */
    private void setNfcButtonVisibility(int visibility) {
        if (hasDisplayFlag(DISPLAY_FLAG_TIP)) {
            nfcEnableButton_.setVisibility(visibility);
        }
    }

    private void setTipText(String text) {
        if (hasDisplayFlag(DISPLAY_FLAG_TIP)) {
            tipText_.setText(text);
        }
    }

    /**
     * Starts the core animation at most once, and no sooner than 500 ms after the window last
     * gained focus. If focus came 200 ms ago the delay is 300 ms; if 700 ms ago it is -200 and the
     * animation starts at once; with no focus recorded it waits the full 500 ms.
     */
    private void startProgressingAnimation() {
        if (!hasDisplayFlag(DISPLAY_FLAG_CORE)) {
            return;
        }

        if (animationStatus_ == ANIMATION_STATUS_PLAYING) {
            return;
        }

        // A request before READY is only recorded as WAITLOADING and returns without playing.
        if (animationStatus_ != ANIMATION_STATUS_READY) {
            animationStatus_ = ANIMATION_STATUS_WAITLOADING;
            return;
        } else {
            // Marked PLAYING before the delay so a second call during the wait does not schedule
            // another start.
            animationStatus_ = ANIMATION_STATUS_PLAYING;
        }

        long now = System.currentTimeMillis();

        long delay;
        if (windowShowedTime_ == 0) {
            delay = 500;
        } else {
            delay = 500 - (now - windowShowedTime_);
        }

        if (delay > 0) {
            // Posted to the animation layout's message queue, so the start runs on the UI thread
            // after the delay.
            animationView_.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // destroy() clears the backgrounds: a destroyed view starts nothing.
                    if (coreBeehiveView_.getBackground() != null) startProgressingAnimationInternal();
                }
            }, delay);
        } else {
            startProgressingAnimationInternal();
        }
    }

    /**
     * Swaps the static frame for the animation layout, then starts the frame animations of three
     * layers and the view animation of the out-core layer; the circle layer stays still.
     */
    private void startProgressingAnimationInternal() {
        coreStaticView_.setVisibility(View.GONE);
        animationView_.setVisibility(View.VISIBLE);

        ((AnimationDrawable) coreBeehiveView_.getBackground()).start();
        ((AnimationDrawable) coreOutcoreView_.getBackground()).start();
        coreOutcoreView_.startAnimation(coreOutcoreAnim_);
        ((AnimationDrawable) coreDotView_.getBackground()).start();
    }

    /**
     * Releases the core drawables only; the views stay attached, so removing the content view is
     * left to the caller.
     */
    public void destroy() {
        removeAllResource();
    }

    public ViewGroup getContentView() {
        return contentView_;
    }

    public String getViewStatus() {
        return status_;
    }

    /**
     * Order matters: contentView_ must exist before the init methods add children, and the state
     * is reset to INITIALIZED before initAnimationView can raise it to READY. Being protected, a
     * subclass override replaces this whole build.
     */
    protected void initView() {
        contentView_ = MEKLayoutHelper.relativeLayout(activity_, 0);
        MEKLayoutHelper.relativeParamsMatchParent(contentView_);

        animationStatus_ = ANIMATION_STATUS_INITIALIZED;

        initAnimationView(activity_);

        initBottomView(activity_);
    }

    @Override
    public void onClick(View view) {
        // Unboxes the tag set in initBottomView; only the NFC button registers this listener, and
        // any other tag falls to the empty default.
        switch ((Integer) view.getTag()) {
            case TAG_BUTTON_ENABLENFC: {
                NfcData.openNfcSettings(activity_);
            }
            break;
            default: {
            }
        }
    }

    /**
     * Only focus gains are recorded; losing focus keeps the previous time.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            windowShowedTime_ = System.currentTimeMillis();
        }
    }

    /**
     * Stores the status first, so getViewStatus returns it even for values that change nothing.
     * The argument must not be null, as switching on a null String throws.
     */
    public void setViewStatus(String status) {
        status_ = status;
        switch (status) {
            case STATUS_SCANNING: {
                // Starts from the plain tip with the button hidden, then adjusts: NFC on gives the
                // NFC tip, NFC supported but off shows the button, and no NFC support keeps the
                // defaults.
                setTipText("Scan a Seltavex Code");
                setNfcButtonVisibility(View.GONE);
                if (NfcData.isNfcSupported(activity_)) {
                    if (NfcData.isNfcEnabled(activity_)) {
                        setTipText("Scan a Seltavex Code or use NFC");
                    } else {
                        setNfcButtonVisibility(View.VISIBLE);
                    }
                }
            }
            break;
            case STATUS_ACTIVATING: {
                // Updates the tip, then starts the core animation, which does nothing when the
                // core flag is absent.
                setTipText("Activating Code...");
                startProgressingAnimation();
            }
            break;
            default: {

            }
        }
    }
}
