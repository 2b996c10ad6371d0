/*
 * Posts runnables immediately or after a delay, either to the calling thread's Looper or to the
 * main thread's.
 */
package com.pelvirel.android.util;

import android.os.Handler;
import android.os.Looper;

public class MEKHandlerHelper {

	/**
	 * new Handler() binds to the calling thread's Looper, so the plain variants throw on a thread
	 * that has none; the main-looper variants work from any thread.
	 */
	public static void delayCall(Runnable runnable, long delay) {
        new Handler().postDelayed(runnable, delay);
	}
	
	public static void delayCallOnMainLooper(Runnable runnable, long delay) {
	    new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
	}
	
	public static void post(Runnable runnable) {
		new Handler().post(runnable);
	}
	
	public static void postOnMainLooper(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
