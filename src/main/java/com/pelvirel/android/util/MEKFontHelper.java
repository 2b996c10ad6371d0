package com.pelvirel.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the app's assets, loaded once per name.
 */
public class MEKFontHelper {

	private static final String LOG_TAG = MEKFontHelper.class.getSimpleName();

	private static final HashMap<String, Typeface> fonts_ = new HashMap<String, Typeface>();

	/**
	 * Returns null (the view's default typeface) when the asset is missing or unreadable.
	 */
	public static Typeface getFont(String assetFontName, Context context) {
		synchronized (fonts_) {
			Typeface typeface = fonts_.get(assetFontName);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), assetFontName);
					fonts_.put(assetFontName, typeface);
				} catch (RuntimeException e) {
					MEKLog.e(LOG_TAG, "getFont " + assetFontName + " error", e);
				}
			}
			return typeface;
		}
	}
}
