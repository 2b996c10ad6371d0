package com.pelvirel.android.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

/**
 * Resource look-ups for an activity, plus its views wrapped in MEKViewHelper and registered
 * under a caller-chosen hid (helper id), found again by hid or by view.
 */
public class MEKActivityHelper extends MEKContextHelper {

	protected Activity activity_;
	protected SparseArray<MEKViewHelper> helpersByHid_ = new SparseArray<MEKViewHelper>();
	protected HashMap<View, MEKViewHelper> helpersByView_ = new HashMap<View, MEKViewHelper>();

	public MEKActivityHelper(Activity activity) {
		super(activity);
		activity_ = activity;
	}

	/**
	 * Keeps an orientation already requested; otherwise fixes the current one.
	 */
	public static void lockScreenOrientation(Activity activity) {
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Call before setContentView.
	 */
	public static void setFullscreenOnCreate(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Wraps the view with id name idName (a view of the current content) and registers it.
	 */
	public MEKViewHelper bindViewIdToHid(String idName, int hid) {
		MEKViewHelper helper = new MEKViewHelper(activity_.findViewById(getResourceId(idName)), hid);
		helpersByHid_.put(hid, helper);
		helpersByView_.put(helper.view, helper);
		return helper;
	}

	/**
	 * MEKViewHelper.INVALID_HELPERID for a view that was not bound.
	 */
	public int getHidByView(View view) {
		MEKViewHelper helper = helpersByView_.get(view);
		return (helper != null) ? helper.hid : MEKViewHelper.INVALID_HELPERID;
	}

	public MEKViewHelper getViewHelperByHid(int hid) {
		return helpersByHid_.get(hid);
	}

	public View getViewByHid(int hid) {
		MEKViewHelper helper = helpersByHid_.get(hid);
		return (helper != null) ? helper.view : null;
	}
}
