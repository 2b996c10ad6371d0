package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;

/**
 * Opened from a notification. It passes the extras to fuelimpl and finishes at once without
 * showing UI.
 */
public class fuelmessageactivity extends Activity
{
	private static Class<?> mLaunchActivityClass;

	/**
	 * The class name comes from storage. It is cached only on success, so a failure is retried on
	 * the next call. Returns null when there is no context, no stored name or no such class.
	 */
	private static Class<?> getLaunchActivityClass(Context context)
	{
		String launchActivityClassName;
		Class<?> clazz;

		// Get launch activity class
		if(mLaunchActivityClass == null)
		{
			if(context == null)
			{
				return null;
			}
			launchActivityClassName = fuelstorage.sharedInstance().loadApplicationLaunchActivityData(context);
			if(launchActivityClassName == null)
			{
				Log.d("FuelIgniteEngine", "No launch activity class set");
				return null;
			}

			try
			{
				clazz = Class.forName(launchActivityClassName);
			}
			catch(ClassNotFoundException e)
			{
				Log.d("FuelIgniteEngine", "No launch activity class found for " + launchActivityClassName);
				return null;
			}

			mLaunchActivityClass = clazz;
		}

		return mLaunchActivityClass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Intent intent;
		Bundle extras;
		boolean isTaskRoot;
		Intent startIntent;
		Class<?> launchActivityClass;

		super.onCreate(savedInstanceState);

		// Remember current intent
		intent = getIntent();

		// Get payload
		extras = intent.getExtras();

		// This could be a cold start because of a notification open that was delivered while the app wasn't active
		isTaskRoot = isTaskRoot();

		// Handle notification open
		fuelimpl.handleMessage(this, extras, isTaskRoot);

		// On a cold start the launch activity has to be started as well
		if(isTaskRoot)
		{
			// Start launch activity
			launchActivityClass = getLaunchActivityClass(this);
			startIntent = (launchActivityClass != null) ? new Intent(this, launchActivityClass) : getPackageManager().getLaunchIntentForPackage(getPackageName());
			if(startIntent != null)
			{
				// Being task root means the app was not running. The launch activity is
				// therefore started in a new task with the same extras.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startIntent.putExtras(extras);
				startActivity(startIntent);
			}
		}

		// Finish activity
		finish();
	}
}
