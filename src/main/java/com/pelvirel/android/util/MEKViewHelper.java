package com.pelvirel.android.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * A view wrapper
 */
public class MEKViewHelper {

    public static final int INVALID_HELPERID = -1;

    private static final String LOG_TAG = MEKViewHelper.class.getSimpleName();

    /**
     * Public fields. hid is a caller-chosen id and defaults to INVALID_HELPERID. Setters return
     * this for chaining.
     */
    public View view;
    public int hid;
    public int vid;

    public MEKViewHelper(View v) {
        this(v, INVALID_HELPERID);
    }

    public MEKViewHelper(View v, int h) {
        view = v;
        // The view id is captured once. A later setId on the view does not update vid. A null view
        // throws here.
        vid = view.getId();
        hid = h;
    }

    /**
     * Clear animation
     * @return
     */
    public MEKViewHelper clearAnimation() {
        view.clearAnimation();
        return this;
    }

    /**
     * Set background resource
     * @param resourceId
     * @return
     */
    public MEKViewHelper setBackgroundResource(int resourceId) {
        view.setBackgroundResource(resourceId);
        return this;
    }

    /**
     * Set background resource: NOTE - here resourceId is inside the app module
     * @param resourceId
     * @return
     */
    public MEKViewHelper setBackgroundResourceRes(String resourceId) {
        // resourceId is a resource name, resolved at runtime as type "drawable" through
        // MEKContextHelper.getIdentifier.
        return setBackgroundResource(MEKContextHelper.getIdentifier(
                view.getContext(), "drawable", resourceId));
    }

    /**
     * Set font
     * @param font
     * @return
     */
    public MEKViewHelper setFont(String font) {
        // Throws ClassCastException if view is not a TextView. The same applies to every text
        // setter below.
        TextView textView = (TextView)view;
        Typeface typeface = MEKFontHelper.getFont(font, view.getContext());
        textView.setTypeface(typeface);
        return this;
    }

    /**
     * Set on click listener
     * @param listener
     * @return
     */
    public MEKViewHelper setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Set OnEditorActionListener
     * @param listener
     * @return
     */
    public MEKViewHelper setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        TextView textView = (TextView)view;
        textView.setOnEditorActionListener(listener);
        return this;
    }

    /**
     * Set text from resource id
     * @param resId
     * @return
     */
    public MEKViewHelper setText(int resId) {
        TextView textView = (TextView)view;
        // An int argument is a string resource id. Pass a String to show a number as text.
        textView.setText(resId);
        return this;
    }

    /**
     * Set text
     * @param text
     * @return
     */
    public MEKViewHelper setText(String text) {
        TextView textView = (TextView)view;
        textView.setText(text);
        return this;
    }

    /**
     * Set text color
     * @param color
     * @return
     */
    public MEKViewHelper setTextColor(int color) {
        TextView textView = (TextView)view;
        textView.setTextColor(color);
        return this;
    }

    /**
     * Set text (setText) from resourceId: NOTE - here resourceId is inside the app module
     * @param resourceId
     * @return
     */
    public MEKViewHelper setTextRes(String resourceId) {
        TextView textView = (TextView)view;
        // resourceId is a string resource name resolved at runtime, not an R id.
        textView.setText(MEKContextHelper.getResourceString(view.getContext(),
                resourceId));
        return this;
    }

    /**
     * Set visibility
     * @param visibility
     * @return
     */
    public MEKViewHelper setVisibility(int visibility) {
        view.setVisibility(visibility);
        return this;
    }

    /**
     * Start animation
     * @param animation
     * @return
     */
    public MEKViewHelper startAnimation(Animation animation) {
        view.startAnimation(animation);
        return this;
    }

    /**
     * Start animation of resourceId: NOTE - here resourceId is inside the app module
     * @param resourceId
     * @return
     */
    public MEKViewHelper startAnimationRes(String resourceId) {
        // Resolved as type "anim". loadAnimation throws Resources.NotFoundException when the id
        // does not name an animation.
        return startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                MEKContextHelper.getIdentifier(view.getContext(), "anim", resourceId)));
    }

}
