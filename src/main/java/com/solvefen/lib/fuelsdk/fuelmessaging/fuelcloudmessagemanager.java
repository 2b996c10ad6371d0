/*
 * Registers the app for Google Cloud Messaging and hands the resulting token to fuelimpl. init
 * checks the sender ID and Google Play Services, then calls register. register either reports a
 * token cached in private shared preferences or fetches a new one on an AsyncTask. The cached
 * token is tied to the app build number, so a new build leads to a fresh fetch. unregister deletes
 * the token in the background and clears the cache. sInitialized and sSenderId are static state
 * shared by these calls, and register and unregister log and return false until init has
 * succeeded.
 */
package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelutil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class fuelcloudmessagemanager
{
	private static final String LOG_TAG = "fuelcloudmessaging";

	/**
	 * Request code given to the Play Services error dialog.
	 */
	private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 9000;

	private static final String SHARED_PREFERENCES_PROPERTY_APPLICATION_VERSION = "appVersion";
	private static final String SHARED_PREFERENCES_PROPERTY_REGISTRATION_ID = "registrationId";
	/**
	 * Appended to the package name to form the preferences file name, e.g. package com.example
	 * gives com.example.psdk.gcm.
	 */
	private static final String SHARED_PREFERENCES_QUALIFIER = ".psdk.gcm";

	/**
	 * Set only after a valid sender ID and a Play Services check that passed; register and
	 * unregister refuse to run while it is false.
	 */
	private static boolean sInitialized;
	/**
	 * Used by both the token fetch and the token deletion; it is stored even when init then fails
	 * the Play Services check.
	 */
	private static String sSenderId;

	private fuelcloudmessagemanager()
	{
		throw new AssertionError("Cannot instantiate " + getClass().getSimpleName());
	}

	/**
	 * Returns the cached token only if it is non-empty and was stored under the current build
	 * number; otherwise returns null so the caller fetches a new one.
	 */
	private static String getCachedGCMRegistrationId(Context context)
	{
		SharedPreferences sharedPreferences;
		String registrationId;
		Integer storedVersion;
		int thisVersion;

		sharedPreferences = getSharedPreferences(context);
		registrationId = sharedPreferences.getString(SHARED_PREFERENCES_PROPERTY_REGISTRATION_ID, null);
		if(TextUtils.isEmpty(registrationId))
		{
			// No registration id exists
			registrationId = null;
		}
		else
		{
			// Registration id exists, make sure app version hasn't changed since it was cached
			storedVersion = sharedPreferences.getInt(SHARED_PREFERENCES_PROPERTY_APPLICATION_VERSION, Integer.MIN_VALUE);
			thisVersion = fuelutil.sharedInstance().getApplicationBuildNumber(context);
			// Unboxes storedVersion for the comparison, e.g. a token stored under build 41 while
			// the app is at build 42 is treated as stale.
			if(storedVersion != thisVersion)
			{
				// App version has changed, registration id is invalid
				registrationId = null;
			}
		}

		return registrationId;
	}

	private static SharedPreferences getSharedPreferences(Context context)
	{
		// This preferences file can be private
		Context applicationContext = context.getApplicationContext();
		// Uses the application context so the same file is opened whichever component calls in.
		return applicationContext.getSharedPreferences(applicationContext.getPackageName() + SHARED_PREFERENCES_QUALIFIER, Context.MODE_PRIVATE);
	}

	/**
	 * Returns true only on ConnectionResult.SUCCESS. For a user-resolvable failure it also shows
	 * the error dialog, which requires context to be an Activity because of the cast.
	 */
	private static boolean hasGooglePlayServices(Context context, int errorCode)
	{
		GoogleApiAvailability googleApiAvailability;
		int result;
		Dialog errorDialog;
		Boolean hasGooglePlayServices;

		googleApiAvailability = GoogleApiAvailability.getInstance();
		result = googleApiAvailability.isGooglePlayServicesAvailable(context);

		hasGooglePlayServices = Boolean.valueOf(true);
		if(result != ConnectionResult.SUCCESS)
		{
			// Resolve what happened here
			if(googleApiAvailability.isUserResolvableError(result))
			{
				errorDialog = googleApiAvailability.getErrorDialog((Activity)context, result, errorCode);
				errorDialog.show();
			}

			hasGooglePlayServices = Boolean.valueOf(false);
		}

		return hasGooglePlayServices.booleanValue();
	}

	/**
	 * Runs only once. A repeat call, a null context, or a null or blank sender ID logs and returns
	 * false. The sender ID is trimmed, so " 123 " is stored as "123".
	 */
	public static boolean init(Context context, String senderId)
	{
		Boolean isValid = Boolean.valueOf(false);

		if(sInitialized)
		{
			// Already initialized
			Log.d(LOG_TAG, "Attempting to re-initialize fuelcloudmessagemanager");
		}
		else if(context == null)
		{
			Log.d(LOG_TAG, "Undefined context");
		}
		else if(senderId == null)
		{
			Log.d(LOG_TAG, "Undefined sender ID");
		}
		else
		{
			senderId = senderId.trim();

			if(TextUtils.isEmpty(senderId))
			{
				Log.d(LOG_TAG, "Invalid sender ID");
			}
			else
			{
				// Use this senderId
				sSenderId = senderId;

				if(!hasGooglePlayServices(context, REQUEST_CODE_GOOGLE_PLAY_SERVICES))
				{
					Log.d(LOG_TAG, "Missing Google Play Services APK");
				}
				else
				{
					// Register
					sInitialized = true;
					// sInitialized must be set before this call because register rejects an
					// uninitialized manager. The result is true here because context is already
					// known to be non-null.
					isValid = Boolean.valueOf(register(context));
				}
			}
		}

		return isValid.booleanValue();
	}

	public static boolean register(Context context)
	{
		return register(context, false);
	}

	/**
	 * Returns true when a token was reported or a fetch was started; the outcome of the background
	 * fetch is not reflected. force fetches a new token even when a valid cached one exists.
	 */
	public static boolean register(Context context, boolean force)
	{
		boolean wasValid = true;
		String registrationId;

		if(context == null)
		{
			Log.d(LOG_TAG, "Undefined calling context");
			wasValid = false;
		}
		else if(!sInitialized)
		{
			Log.d(LOG_TAG, "Fuel Powered SDK cloud message manager has not been initialized");
			wasValid = false;
		}
		else
		{
			// Register
			registrationId = getCachedGCMRegistrationId(context);
			if(force || TextUtils.isEmpty(registrationId))
			{
				// Register in background
				registerInBackground(context);
			}
			else
			{
				// Inform SDK of the existing token
				fuelimpl.setNotificationToken(registrationId);
			}
		}

		return wasValid;
	}

	/**
	 * doInBackground fetches the token off the main thread and yields null on IOException.
	 * onPostExecute runs on the main thread and, only for a non-null token, caches it and passes
	 * it to fuelimpl.
	 */
	private static void registerInBackground(final Context context)
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				InstanceID instanceId;
				String registrationId;

				instanceId = InstanceID.getInstance(context);
				registrationId = null;

				try
				{
					registrationId = instanceId.getToken(sSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
				}
				catch(IOException e)
				{
					Log.d(LOG_TAG, "Unable to register with the GCM servers");
				}

				return registrationId;
			}

			@Override
			protected void onPostExecute(final String token)
			{
				if(token != null)
				{
					setCachedGCMRegistrationId(context, token);
					fuelimpl.setNotificationToken(token);
				}
			}
		};

		task.execute((Void)null);
	}

	/**
	 * A null id removes the cached token. In either case the current build number is written, and
	 * commit writes synchronously and returns whether it succeeded.
	 */
	private static boolean setCachedGCMRegistrationId(Context context, String registrationId)
	{
		SharedPreferences sharedPreferences;
		SharedPreferences.Editor editor;
		boolean isValid;

		sharedPreferences = getSharedPreferences(context);
		editor = sharedPreferences.edit();

		if(registrationId == null)
		{
			editor.remove(SHARED_PREFERENCES_PROPERTY_REGISTRATION_ID);
		}
		else
		{
			editor.putString(SHARED_PREFERENCES_PROPERTY_REGISTRATION_ID, registrationId);
		}
		editor.putInt(SHARED_PREFERENCES_PROPERTY_APPLICATION_VERSION, fuelutil.sharedInstance().getApplicationBuildNumber(context));

		isValid = editor.commit();
		return isValid;
	}

	/**
	 * Returns true once deletion has been started, not when it finishes. A failure in the
	 * background leaves the cached token in place.
	 */
	public static boolean unregister(Context context)
	{
		boolean wasValid = false;

		if(context == null)
		{
			Log.d(LOG_TAG, "Undefined calling context");
		}
		else if(!sInitialized)
		{
			Log.d(LOG_TAG, "Fuel Powered SDK cloud message manager has not been initialized");
		}
		else
		{
			// Unregister
			unregisterInBackground(context);
			wasValid = true;
		}

		return wasValid;
	}

	private static void unregisterInBackground(final Context context)
	{
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				InstanceID instanceId;
				Boolean isValid;

				instanceId = InstanceID.getInstance(context);
				isValid = Boolean.valueOf(true);

				try
				{
					instanceId.deleteToken(sSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
				}
				catch(IOException e)
				{
					isValid = Boolean.valueOf(false);
					Log.d(LOG_TAG, "Unable to unregister with the GCM servers");
				}

				return isValid;
			}

			@Override
			protected void onPostExecute(Boolean isValid)
			{
				// The cache and the SDK token are cleared only when deleteToken did not throw.
				if(isValid)
				{
					setCachedGCMRegistrationId(context, null);
					fuelimpl.setNotificationToken(null);
				}
			}
		};

		task.execute((Void)null);
	}
}
