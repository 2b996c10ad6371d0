/*
 * Creates layouts and attaches fresh LayoutParams to views, returning the params so callers can
 * add margins afterwards. Because the returned object is the one set on the view, such changes
 * apply without setting it again.
 */
package com.pelvirel.android.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MEKLayoutHelper {

	public static LinearLayout linearLayout(Context context, int orientation, int gravity) {
		LinearLayout result = new LinearLayout(context);
		result.setGravity(gravity);
		result.setOrientation(orientation);
		return result;
	}
	
	public static LinearLayout.LayoutParams linearParamsWrapContent(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT
		);
		view.setLayoutParams(params);
		return params;
	}
	
	public static RelativeLayout relativeLayout(Context context, int gravity) {
		RelativeLayout result = new RelativeLayout(context);
		result.setGravity(gravity);
		return result;
	}
	
	public static RelativeLayout.LayoutParams relativeParams(View view, int width, int height) {
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
	    view.setLayoutParams(params);
	    return params;
	}
	
	public static RelativeLayout.LayoutParams relativeParamsMatchParent(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.MATCH_PARENT
		);
		view.setLayoutParams(params);
		return params;
	}
	
	/**
	 * Each verb is added with no anchor view, which suits rules like CENTER_IN_PARENT or
	 * ALIGN_PARENT_BOTTOM; a null array adds no rules.
	 */
	public static RelativeLayout.LayoutParams relativeParamsWrapContent(View view, int[] verbs) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.WRAP_CONTENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		if (verbs != null) {			 
			for (int i = 0; i < verbs.length; ++i) {
				params.addRule(verbs[i]);
			}
		}
		view.setLayoutParams(params);
		return params;
	}
}
