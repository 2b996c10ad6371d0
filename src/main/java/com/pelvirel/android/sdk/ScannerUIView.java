/*
 * Builds the scanning screen as one RelativeLayout. It holds either a layered frame animation or,
 * when uiAnimation is false, a large spinner, plus a bottom block with a tip label and an NFC
 * button wired to the caller's click listener. In animation mode the constructor starts a
 * LoadBitmapTask, and onLoadFinished turns its bitmaps into frame animations; animationStatus_
 * records whether loading, a pending start or playback has happened. startProgressingAnimation may
 * be called before or after loading finishes: an early call is remembered and replayed when the
 * bitmaps arrive. onWindowFocusChanged supplies the reference time for a 500 ms start delay.
 */
package com.pelvirel.android.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.android.graphics.LoadBitmapTask;
import com.pelvirel.android.util.MEKActivityHelper;
import com.pelvirel.android.util.MEKContextHelper;
import com.pelvirel.android.util.MEKLayoutHelper;

import java.util.ArrayList;

/**
 * Registered as the handler of its own LoadBitmapTask, so onLoadFinished runs when the animation
 * frames are ready.
 */
@Deprecated
public class ScannerUIView implements LoadBitmapTask.LoadBitmapTaskHandler{

    /**
     * States advance from INITIALIZED to LOADING, then READY when the bitmaps arrive, and PLAYING
     * once started; WAITLOADING marks a start request made while still loading.
     */
    private static final int ANIMATION_STATUS_INITIALIZED = 0;
    private static final int ANIMATION_STATUS_LOADING = 1;
    private static final int ANIMATION_STATUS_WAITLOADING = 2;
    private static final int ANIMATION_STATUS_READY = 3;
    private static final int ANIMATION_STATUS_PLAYING = 4;
    
    /**
     * Tag values set on the tip label and the NFC button, and the only values getViewByTag
     * answers.
     */
    public static final int TAG_TEXTVIEW_TIP = 1;
    public static final int TAG_BUTTON_ENABLENFC = 2;
    
    protected int animationStatus_;
    protected Button nfcEnableButton_;
    protected RelativeLayout contentView_;
    protected ViewGroup animationView_;
    protected ProgressBar progressBar_;
    protected LinearLayout bottomView_;
    protected ImageView coreStaticView_;
    protected ImageView coreBeehiveView_;
    protected ImageView coreCircleView_;
    protected ImageView coreOutcoreView_;
    protected ImageView coreDotView_;
    protected ImageView topBarBack_;
    protected ImageView topBarTitle_;
    protected TextView tipText_;
    protected LoadBitmapTask loadTask_;
    protected AnimationSet coreOutcoreAnim_;
    /**
     * Fixed at construction. When false, the animation fields and loadTask_ stay null and
     * progressBar_ is used instead; when true, progressBar_ stays null.
     */
    protected boolean uiAnimation_;
    /**
     * Zero until the window first gains focus in animation mode; startProgressingAnimation treats
     * zero as no focus time recorded.
     */
    protected long windowShowedTime_;
    
    /**
     * The animation view or spinner is added before the bottom block, so the tip text and button
     * are drawn over it.
     */
    public ScannerUIView(Context context, View.OnClickListener listener, boolean uiAnimation) {
        uiAnimation_ = uiAnimation;
        animationStatus_ = ANIMATION_STATUS_INITIALIZED;        
        contentView_ = MEKLayoutHelper.relativeLayout(context, 0);
        MEKLayoutHelper.relativeParamsMatchParent(contentView_);
        
        if (uiAnimation_) {
            initAnimationView(context);  
        } else {
            initProgressBar(context);
        }        
        initBottomView(context, listener);
    }
    
    public ViewGroup getContentView() {
        return contentView_;
    }
    
    /**
     * Any tag other than the two TAG_ constants returns null.
     */
    public View getViewByTag(int tag) {
        View result = null;
        switch (tag) {
        case TAG_BUTTON_ENABLENFC:
            result = nfcEnableButton_;
            break;
        case TAG_TEXTVIEW_TIP:
            result = tipText_;
            break;
        }
        return result;
    }
    
    protected void initAnimationView(Context context) {
        coreStaticView_ = new ImageView(context);
        // This still first frame stands in for the animation until loading ends and playback
        // starts.
        coreStaticView_.setImageResource(MEKActivityHelper.getIdentifier(context, "drawable", "scan_core_animation_core0001"));       
        coreBeehiveView_ = new ImageView(context);
        coreCircleView_ = new ImageView(context);
        coreOutcoreView_ = new ImageView(context);
        coreDotView_ = new ImageView(context);
        
        topBarBack_ = new ImageView(context);
        topBarBack_.setImageResource(MEKActivityHelper.getIdentifier(context, "drawable", "scan_gradient_shade"));
        topBarBack_.setScaleType(ImageView.ScaleType.FIT_XY);
        
        topBarTitle_ = new ImageView(context);
        topBarTitle_.setImageResource(MEKActivityHelper.getIdentifier(context, "drawable", "scan_txt_seltavex"));
        
        loadTask_ = new LoadBitmapTask(this, context.getResources());
        // onLoadFinished reads the result by position: 23 beehive frames (these 22 combo images
        // plus the single beehive image), one circle, then 30 outcore and 30 dot frames. These
        // ranges and those counts must change together and keep this order.
        loadTask_.addResourceIdAll(MEKActivityHelper.getIdentifierByPrefix(context, "drawable", "beehive_bg_combo", 1, 22, 4));
        loadTask_.addResourceId(MEKActivityHelper.getIdentifier(context, "drawable", "beehive"));
        loadTask_.addResourceId(MEKActivityHelper.getIdentifier(context, "drawable", "circle"));
        loadTask_.addResourceIdAll(MEKActivityHelper.getIdentifierByPrefix(context, "drawable", "outcore", 1, 30, 4));
        loadTask_.addResourceIdAll(MEKActivityHelper.getIdentifierByPrefix(context, "drawable", "dot", 1, 30, 4));
        
        animationView_ = MEKLayoutHelper.relativeLayout(context, 0);
        MEKLayoutHelper.relativeParamsMatchParent(animationView_);
        
        // All four layers are centred and stacked in add order, so the dot layer draws on top.
        MEKLayoutHelper.relativeParamsWrapContent(coreBeehiveView_, new int[] {RelativeLayout.CENTER_IN_PARENT});
        animationView_.addView(coreBeehiveView_);
        
        MEKLayoutHelper.relativeParamsWrapContent(coreCircleView_, new int[] {RelativeLayout.CENTER_IN_PARENT});
        animationView_.addView(coreCircleView_);
        
        MEKLayoutHelper.relativeParamsWrapContent(coreOutcoreView_, new int[] {RelativeLayout.CENTER_IN_PARENT});
        animationView_.addView(coreOutcoreView_);
        
        MEKLayoutHelper.relativeParamsWrapContent(coreDotView_, new int[] {RelativeLayout.CENTER_IN_PARENT});
        animationView_.addView(coreDotView_);
        
        // The still frame goes directly into contentView_, not animationView_, so it stays visible
        // while animationView_ is hidden.
        MEKLayoutHelper.relativeParamsWrapContent(coreStaticView_, new int[] {RelativeLayout.CENTER_IN_PARENT});
        contentView_.addView(coreStaticView_);
        
        contentView_.addView(animationView_);
        
        MEKLayoutHelper.relativeParams(topBarBack_, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView_.addView(topBarBack_);
        
        RelativeLayout.LayoutParams params = MEKLayoutHelper.relativeParamsWrapContent(topBarTitle_, new int[] {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL});
        // The returned params are the instance already set on the title view, so this top margin
        // of 40 raw pixels (not dp) takes effect without setting them again.
        params.setMargins(0, 40, 0, 0);
        contentView_.addView(topBarTitle_);
        
        // Hidden until startProgressingAnimationInternal. Status becomes LOADING before execute,
        // so a start request during loading is deferred rather than touching frames that are not
        // built yet.
        animationView_.setVisibility(View.GONE);
        animationStatus_ = ANIMATION_STATUS_LOADING;
        loadTask_.execute();
    }
    
    protected void initBottomView(Context context, View.OnClickListener listener) {
        tipText_ = new TextView(context);
        tipText_.setTag(TAG_TEXTVIEW_TIP);
        tipText_.setTextColor(Color.WHITE);
        tipText_.setTextSize(24.0f);
        
        nfcEnableButton_ = new Button(context);
        nfcEnableButton_.setTag(TAG_BUTTON_ENABLENFC);
        // Clearing the transformation method shows the label in the case written here instead of a
        // theme-applied transformation such as all caps.
        nfcEnableButton_.setTransformationMethod(null);
        nfcEnableButton_.setTextSize(16.0f);
        nfcEnableButton_.setTextColor(Color.WHITE);
        nfcEnableButton_.setText("Or, Enable NFC Scanning");
        nfcEnableButton_.setOnClickListener(listener);
        
        // A transparent fill, a 1 px white outline and a 7 px corner radius give an outlined
        // button.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0);
        drawable.setCornerRadius(7.0f);
        drawable.setStroke(1, Color.WHITE);
        nfcEnableButton_.setBackgroundDrawable(drawable);
        
        // 8 dp converted to pixels, used as the bottom margin under both the tip and the button.
        final int margin = MEKContextHelper.getPXFromDP(context, 8.0f);
        
        bottomView_ = MEKLayoutHelper.linearLayout(context, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
        
        // Pinned to the parent's bottom edge and centred horizontally.
        MEKLayoutHelper.relativeParamsWrapContent(bottomView_, new int[] {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
        
        LinearLayout.LayoutParams sublayoutParams = MEKLayoutHelper.linearParamsWrapContent(tipText_);
        sublayoutParams.setMargins(0, 0, 0, margin);
        bottomView_.addView(tipText_);
        
        sublayoutParams = MEKLayoutHelper.linearParamsWrapContent(nfcEnableButton_);
        sublayoutParams.setMargins(0, 0, 0, margin);
        bottomView_.addView(nfcEnableButton_);
        
        contentView_.addView(bottomView_);
    }
    
    protected void initProgressBar(Context context) {
        // Large platform spinner, hidden until startProgressingAnimation shows it; nothing in this
        // class hides it again.
        progressBar_ = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar_.setVisibility(View.GONE);
        MEKLayoutHelper.relativeParamsWrapContent(progressBar_, new int[] {RelativeLayout.CENTER_IN_PARENT});
        contentView_.addView(progressBar_);
    }

    @Override
    public void onLoadFinished(LoadBitmapTask task) {
        // Completions from any other task are ignored.
        if (task == loadTask_) {
            final ArrayList<Bitmap> bitmaps = task.getResult();
            int bitmapIndex = 0;
            final Resources resources = task.getResources();
            // 41 ms per frame gives about 24 frames per second (1000 / 41 ≈ 24.4).
            final int timePerFrame = 41;
            
            // Bee Hive
            AnimationDrawable beehive = new AnimationDrawable();
            // Reads bitmaps 0 to 22; bitmapIndex then moves to 23.
            for (int i = 0, count = 23; i < count; i++) {
                beehive.addFrame(new BitmapDrawable(resources, bitmaps.get(bitmapIndex + i)), timePerFrame);
            }
            // The beehive plays once and stops on its last frame, while outcore and dot keep the
            // AnimationDrawable default and loop.
            beehive.setOneShot(true);
            bitmapIndex += 23;
            coreBeehiveView_.setBackgroundDrawable(beehive);
            
            // Circle
            coreCircleView_.setImageBitmap(bitmaps.get(bitmapIndex ++));
            
            // OutCore
            AnimationDrawable outcore = new AnimationDrawable();
            // Outcore frames are indices 24 to 53, after the single circle bitmap at index 23.
            for (int i = 0, count = 30; i < count; i++) {
                outcore.addFrame(new BitmapDrawable(resources, bitmaps.get(bitmapIndex + i)), timePerFrame);
            }
            bitmapIndex += 30;
            coreOutcoreView_.setBackgroundDrawable(outcore);
            // One full turn about the view's centre every 5000 ms, repeated forever; the linear
            // interpolator on the set keeps the speed constant instead of easing at each turn.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(5000);
            anim.setRepeatCount(Animation.INFINITE);
            coreOutcoreAnim_ = new AnimationSet(true);
            coreOutcoreAnim_.setInterpolator(new LinearInterpolator());
            coreOutcoreAnim_.addAnimation(anim);
            
            // Dot
            AnimationDrawable dot = new AnimationDrawable();
            // Dot frames are indices 54 to 83, the last of the 84 bitmaps.
            for (int i = 0, count = 30; i < count; i++) {
                dot.addFrame(new BitmapDrawable(resources, bitmaps.get(bitmapIndex + i)), timePerFrame);
            }
            bitmapIndex += 30;
            coreDotView_.setBackgroundDrawable(dot);
            
            // Status must be READY before calling startProgressingAnimation, which only starts
            // playback from READY; this is where a request made during loading is honoured.
            if (animationStatus_ == ANIMATION_STATUS_WAITLOADING) {
                animationStatus_ = ANIMATION_STATUS_READY;
                startProgressingAnimation();
            } else {
                animationStatus_ = ANIMATION_STATUS_READY;
            }
        }
    }
    
    protected void startProgressingAnimationInternal() {
        // Swaps the still frame for the animation layer and starts the three frame animations plus
        // the outcore rotation. The casts need the AnimationDrawable backgrounds set by
        // onLoadFinished, which the READY state guarantees.
        coreStaticView_.setVisibility(View.GONE);
        animationView_.setVisibility(View.VISIBLE);
        ((AnimationDrawable) coreBeehiveView_.getBackground()).start();
        ((AnimationDrawable) coreOutcoreView_.getBackground()).start();
        coreOutcoreView_.startAnimation(coreOutcoreAnim_);
        ((AnimationDrawable) coreDotView_.getBackground()).start();
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each regain of focus resets the reference time for the start delay.
        if (uiAnimation_ && hasFocus) {
            windowShowedTime_ = System.currentTimeMillis();
        }
    }
    
    public void setTipText(String text) {
        tipText_.setText(text);
    }
    
    /**
     * Without animation this only shows the spinner. Otherwise a call while PLAYING does nothing,
     * and a call before READY only records WAITLOADING for onLoadFinished to act on.
     */
    public void startProgressingAnimation() {
        if (!uiAnimation_) {
            progressBar_.setVisibility(View.VISIBLE);
        } else if (animationStatus_ != ANIMATION_STATUS_PLAYING) {
            if (animationStatus_ != ANIMATION_STATUS_READY) {
                animationStatus_ = ANIMATION_STATUS_WAITLOADING;
            } else {
                // PLAYING is set before the delayed post, so a second call during the delay does
                // not schedule another start.
                animationStatus_ = ANIMATION_STATUS_PLAYING;
                long delay;
                long curTime = System.currentTimeMillis();
                // Keeps playback at least 500 ms after focus. With focus gained 200 ms ago the
                // delay is 300 ms; at 700 ms ago it is -200, so playback starts at once. With no
                // focus time recorded the full 500 ms applies.
                if (windowShowedTime_ == 0) {
                    delay = 500;
                } else {
                    delay = 500 - (curTime - windowShowedTime_);
                }
                if (delay > 0) {
                    animationView_.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startProgressingAnimationInternal();
                        }
                    }, delay);
                } else {
                    startProgressingAnimationInternal();
                }
            }
        }
    }
}
