package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelimpl.PrimitiveParcelable;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelconstants;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelproduct;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelutil;
import com.solvefen.lib.fuelsdk.fuellocalnotificationtype;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Singleton that schedules AlarmManager alarms for local notifications. It keeps per-type messages
 * and active flags in nested bundles, found by splitting the type key on "_".
 */
public class fuellocalmessagemanager
{
	private static final String LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER = "_";
	private static final String LOCAL_NOTIFICATION_URI_SCHEME = "fuelsdk://";

	private static fuellocalmessagemanager sInstance = null;
	private static Class<?> sLocalNotificationReceiverClass;

	private fuellocalmessagemanager()
	{
	}

	/**
	 * Rebuilds the PendingIntent with the same URI in order to cancel it. Returns false when the
	 * context or the AlarmManager is missing.
	 */
	private boolean cancelAlarm(Context context, String notificationId)
	{
		boolean isValid;
		PendingIntent pendingIntent;
		AlarmManager alarmManager;

		pendingIntent = createAlarm(context, notificationId, null);
		isValid = false;
		if(pendingIntent != null)
		{
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if(alarmManager != null)
			{
				isValid = true;
				alarmManager.cancel(pendingIntent);
			}
		}

		return isValid;
	}

	private PendingIntent createAlarm(Context context, String notificationId, Bundle extras)
	{
		PendingIntent pendingIntent;
		Uri uri;
		Intent intent;
		Class<?> receiverClass;

		pendingIntent = null;
		if(context != null)
		{
			// Create uri to uniquely identify the notification, this will be used to cancel alarm by whoever scheduled it
			uri = Uri.parse(LOCAL_NOTIFICATION_URI_SCHEME + context.getPackageName() + "/" + notificationId);

			// Create intent to handle notification
			receiverClass = getLocalNotificationReceiverClass(context);
			intent = new Intent(context, receiverClass);
			intent.setData(uri);
			if(extras != null)
			{
				intent.putExtras(extras);
			}
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		return pendingIntent;
	}

	/**
	 * Resolved once per process. It uses the first manifest receiver that is
	 * fuellocalmessagereceiver or a subclass, otherwise the SDK receiver. When several receivers
	 * match, manifest order decides.
	 */
	private Class<?> getLocalNotificationReceiverClass(Context context)
	{
		Class<?> receiverClass;
		Class<?> candidateClass;
		PackageInfo packageInfo;

		if(sLocalNotificationReceiverClass == null)
		{
			// Default to sdk receiver
			receiverClass = fuellocalmessagereceiver.class;

			// Check for a deployed receiver in the application manifest
			packageInfo = fuelutil.sharedInstance().getPackageInfo(context, context.getPackageName(), PackageManager.GET_RECEIVERS);
			if(packageInfo != null && packageInfo.receivers != null)
			{
				// Check each receiver in the application manifest
				for(ActivityInfo receiverInfo : packageInfo.receivers)
				{
					// Get the receiver class
					try
					{
						candidateClass = Class.forName(receiverInfo.name);
					}
					catch(ClassNotFoundException e)
					{
						Log.e("FuelIgniteEngine", "Invalid receiver class " + receiverInfo.name, e);
						continue;
					}

					// Use the first encountered fuellocalmessagereceiver class or subclass
					if(fuellocalmessagereceiver.class.isAssignableFrom(candidateClass))
					{
						receiverClass = candidateClass;
						break;
					}
				}
			}

			// Remember this receiver class for future use
			sLocalNotificationReceiverClass = receiverClass;
		}

		return sLocalNotificationReceiverClass;
	}

	/**
	 * A time inside [start hour, end hour) of its own local day moves to exactly the end hour. For
	 * example, with hours 1 and 7, 03:25 becomes 07:00. If the start hour is not below the end
	 * hour, the range is empty and nothing moves.
	 */
	private long normalizeNotificationTime(long timestamp)
	{
		Calendar calendar;
		long offHoursStarts;
		long offHoursEnds;

		calendar = Calendar.getInstance();

		// Get timestamp
		calendar.setTimeInMillis(timestamp);

		// Clear all properties lower than hours
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Get the start and end hours for the off notification period on the calculated day
		calendar.set(Calendar.HOUR_OF_DAY, fuelconstants.NOTIFICATION_OFF_HOUR_START);
		offHoursStarts = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR_OF_DAY, fuelconstants.NOTIFICATION_OFF_HOUR_END);
		offHoursEnds = calendar.getTimeInMillis();

		// Check for middle of the night notifications
		if(timestamp >= offHoursStarts && timestamp < offHoursEnds)
		{
			// Move the notification to the end of the off hours
			timestamp = offHoursEnds;
		}

		return timestamp;
	}

	/**
	 * Returns true only when an alarm was set. That needs a context, a time not in the past and an
	 * AlarmManager. Past times are dropped.
	 */
	private boolean scheduleAlarm(Context context, String notificationId, Bundle extras, long timestamp)
	{
		boolean isValid;
		PendingIntent pendingIntent;
		AlarmManager alarmManager;

		pendingIntent = createAlarm(context, notificationId, extras);
		isValid = false;
		if(pendingIntent != null)
		{
			// Check the timestamp
			if(timestamp >= System.currentTimeMillis())
			{
				// Schedule alarm
				alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				if(alarmManager != null)
				{
					isValid = true;
					// From KitKat on, set() may batch alarms, so setExact keeps the requested
					// time. Before KitKat, set() is already exact.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					{
						setAlarm1(alarmManager, timestamp, pendingIntent);
					}
					else
					{
						setAlarm19(alarmManager, timestamp, pendingIntent);
					}
				}
			}
		}

		return isValid;
	}

	private void setAlarm1(AlarmManager alarmManager, long timestamp, PendingIntent pendingIntent)
	{
		alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setAlarm19(AlarmManager alarmManager, long timestamp, PendingIntent pendingIntent)
	{
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
	}

	public static fuellocalmessagemanager sharedInstance()
	{
		if(sInstance == null)
		{
			sInstance = new fuellocalmessagemanager();
		}
		return sInstance;
	}

	/**
	 * Walks nested bundles along the key parts: "a_b_c" reads bundle a, then bundle b, then string
	 * c. Returns null for a null type, an empty store, a missing level or an empty string.
	 */
	public String getMessage(fuellocalnotificationtype notificationType)
	{
		String message;
		Bundle bundle;
		Bundle tmpBundle;
		String[] keys;
		int i;
		String key;

		if(notificationType == null)
		{
			message = null;
		}
		else
		{
			bundle = fuelstorage.sharedInstance().loadLocalNotificationMessages();
			if(bundle == null || bundle.isEmpty())
			{
				message = null;
			}
			else
			{
				keys = notificationType.key().split(LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER);
				message = null;
				for(i = 0; i < keys.length; ++i)
				{
					key = keys[i];
					if(i == keys.length - 1)
					{
						message = bundle.getString(key);
						if(TextUtils.isEmpty(message))
						{
							message = null;
						}
						break;
					}

					tmpBundle = bundle.getBundle(key);
					if(tmpBundle == null)
					{
						break;
					}

					bundle = tmpBundle;
				}
			}
		}

		return message;
	}

	/**
	 * Does the same walk over the active states. It falls back to defaultActiveState whenever a
	 * level or the leaf is missing.
	 */
	public boolean isActive(fuellocalnotificationtype notificationType)
	{
		boolean isActive;
		Bundle bundle;
		Bundle tmpBundle;
		String[] keys;
		int i;
		String key;

		if(notificationType == null)
		{
			isActive = false;
		}
		else
		{
			bundle = fuelstorage.sharedInstance().loadLocalNotificationActiveStates();
			if(bundle == null || bundle.isEmpty())
			{
				isActive = notificationType.defaultActiveState();
			}
			else
			{
				isActive = notificationType.defaultActiveState();
				keys = notificationType.key().split(LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER);
				for(i = 0; i < keys.length; ++i)
				{
					key = keys[i];
					if(i == keys.length - 1)
					{
						if(bundle.containsKey(key))
						{
							isActive = bundle.getBoolean(key);
						}
						else
						{
							isActive = notificationType.defaultActiveState();
						}
						break;
					}

					tmpBundle = bundle.getBundle(key);
					if(tmpBundle == null)
					{
						break;
					}

					bundle = tmpBundle;
				}
			}
		}

		return isActive;
	}

	/**
	 * For each product and priority, posts every pending alarm, records the ids of the posted
	 * ones, then clears that priority's pending list. Entries that were skipped or lay in the past
	 * are not kept.
	 */
	public void schedule(List<fuelproduct> products)
	{
		Activity activity;
		Bundle localNotifications;
		Bundle productLocalNotifications;
		Bundle data;
		ArrayList<Bundle> scheduledAlarms;
		String applicationName;
		String message;
		String subject;
		long notificationTime;
		Object notificationTimeObject;
		int count;
		String notificationId;
		List<String> alarmIds;

		if(products != null && !products.isEmpty())
		{
			// Get current context
			activity = fuelimpl.getActivity();

			// Get local notifications that haven't been posted yet
			localNotifications = fuelstorage.sharedInstance().loadLocalNotifications();

			// Get application name
			applicationName = fuelutil.sharedInstance().getApplicationLabel(activity);
			// The notification title is the app label, or empty when there is none.
			if(applicationName == null)
			{
				applicationName = "";
			}

			alarmIds = new ArrayList<String>();
			for(fuelproduct product : products)
			{
				if(product == null)
				{
					continue;
				}

				// Get the pending local notifications for this product
				productLocalNotifications = localNotifications.getBundle(product.getProductName());
				if(productLocalNotifications == null)
				{
					continue;
				}

				for(String priorityKey : productLocalNotifications.keySet())
				{
					// Clear notification ids to clear from storage once all local notifications for this priority have been posted
					alarmIds.clear();

					// Get scheduled alarms for this priority
					scheduledAlarms = productLocalNotifications.getParcelableArrayList(priorityKey);
					if(scheduledAlarms == null)
					{
						continue;
					}

					// Post each alarm for this priority
					for(Bundle scheduledAlarm : scheduledAlarms)
					{
						// Get local notification variables
						notificationId = UUID.randomUUID().toString();
						// Each alarm gets a fresh random UUID. Its URI is therefore unique, and
						// only the stored id can cancel it.
						notificationTimeObject = scheduledAlarm.get("date");
						if(notificationTimeObject == null)
						{
							continue;
						}
						message = scheduledAlarm.getString("message");
						if(message == null)
						{
							message = "";
						}
						subject = scheduledAlarm.getString("subject");
						if(subject == null)
						{
							// The ticker falls back to the message text.
							subject = message;
						}
						count = scheduledAlarm.getInt("count");
						data = scheduledAlarm.getBundle("payload");
						if(data == null)
						{
							data = new Bundle();
						}

						// Set notification values
						data.putString("ticker", subject);
						data.putString("title", applicationName);
						data.putString("text", message);
						data.putInt("number", count);
						data.putString("product", product.getProductName());

						// Mark this occurrence as a Fuel local notification
						data.putString(fuelconstants.FUEL_NOTIFICATION_ID_KEY, fuelconstants.FUEL_NOTIFICATION_ID_VALUE);

						// Parse notification timestamp
						try
						{
							// The date may be of any type, but its toString must be decimal epoch
							// milliseconds. Otherwise the alarm is skipped.
							notificationTime = Long.parseLong(notificationTimeObject.toString());
						}
						catch(NumberFormatException e)
						{
							Log.w("FuelIgniteEngine", "Unable to parse local notification date: " + notificationTimeObject.toString(), e);
							continue;
						}

						// Do we need to shift the notification time out of off hours
						if(scheduledAlarm.getBoolean("normalizeDate"))
						{
							// This timer needs to be moved outside of the quiet period
							notificationTime = normalizeNotificationTime(notificationTime);
						}

						// Schedule this notification
						if(scheduleAlarm(activity, notificationId, data, notificationTime))
						{
							// Store identifiers for alarms that this method posted
							alarmIds.add(notificationId);
						}
					}

					// Store all local notifications that were posted
					fuelstorage.sharedInstance().storePostedLocalNotifications(product.getProductName(), priorityKey, alarmIds);

					// Clear stored alarms
					fuelstorage.sharedInstance().storeLocalNotifications(product.getProductName(), priorityKey, null);
				}
			}
		}
	}

	/**
	 * Creates any missing intermediate bundles along the key path, sets the leaf flag, then stores
	 * the whole tree.
	 */
	public boolean setActive(fuellocalnotificationtype notificationType, boolean active)
	{
		boolean isValid;
		Bundle bundle;
		Bundle tmpBundle;
		String[] keys;
		int i;
		String key;
		Bundle childBundle;

		if(notificationType == null)
		{
			isValid = false;
		}
		else
		{
			bundle = fuelstorage.sharedInstance().loadLocalNotificationActiveStates();
			if(bundle == null)
			{
				bundle = new Bundle();
			}

			tmpBundle = bundle;
			keys = notificationType.key().split(LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER);
			for(i = 0; i < keys.length; ++i)
			{
				key = keys[i];
				if(i == keys.length - 1)
				{
					// Remember active state
					tmpBundle.putBoolean(key, active);
					break;
				}

				childBundle = tmpBundle.getBundle(key);
				if(childBundle == null)
				{
					childBundle = new Bundle();
					tmpBundle.putBundle(key, childBundle);
				}

				tmpBundle = childBundle;
			}

			isValid = fuelstorage.sharedInstance().storeLocalNotificationActiveStates(bundle);
		}

		return isValid;
	}

	/**
	 * Like setActive, except an empty message removes the leaf. Intermediate bundles left empty
	 * are then pruned bottom-up.
	 */
	public boolean setMessage(fuellocalnotificationtype notificationType, String message)
	{
		boolean isValid;
		Bundle bundle;
		Bundle[] parents;
		Bundle childBundle;
		Bundle tmpBundle;
		String[] keys;
		String key;
		int i;

		if(notificationType == null)
		{
			isValid = false;
		}
		else
		{
			bundle = fuelstorage.sharedInstance().loadLocalNotificationMessages();
			if(bundle == null)
			{
				bundle = new Bundle();
			}

			// Remember each parent so that we can clean up
			parents = new Bundle[notificationType.key().split(LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER).length];
			// parents[i] is the bundle reached after keys[0..i-1]. With a single key the array has
			// one slot and no pruning happens.
			parents[0] = bundle;

			// Start at the top bundle and find the one that holds the key that hasn't been created yet
			childBundle = bundle;
			keys = notificationType.key().split(LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER);
			for(i = 0; i < keys.length; ++i)
			{
				key = keys[i];

				if(i == keys.length - 1)
				{
					// Remember message
					if(TextUtils.isEmpty(message))
					{
						childBundle.remove(key);
					}
					else
					{
						childBundle.putString(key, message);
					}
				}
				else
				{
					tmpBundle = childBundle.getBundle(key);
					if(tmpBundle == null)
					{
						tmpBundle = new Bundle();
						childBundle.putBundle(key, tmpBundle);
					}
					childBundle = tmpBundle;

					// Remember parent
					parents[i + 1] = childBundle;
				}
			}

			// Backtrack and remove ephemeral bundles when possible
			for(i = parents.length - 1; i > 0; --i)
			{
				// For "a_b_c": removing c empties b, so b is removed from a. Then a is removed
				// from the root if it is empty too.
				if(parents[i].isEmpty())
				{
					// The parent of this empty bundle
					parents[i - 1].remove(keys[i - 1]);
				}
			}

			// Set bundle
			isValid = fuelstorage.sharedInstance().storeLocalNotificationMessages(bundle);
		}

		return isValid;
	}

	/**
	 * Cancels every posted alarm id for each product and priority, then clears the stored ids.
	 */
	public void unschedule(List<fuelproduct> products)
	{
		Activity activity;
		Bundle localNotifications;
		Bundle productLocalNotifications;
		ArrayList<PrimitiveParcelable> alarmIds;
		String id;

		if(products != null && !products.isEmpty())
		{
			// Get current context
			activity = fuelimpl.getActivity();

			// Get local notifications that have been posted
			localNotifications = fuelstorage.sharedInstance().loadPostedLocalNotifications();

			for(fuelproduct product : products)
			{
				if(product == null)
				{
					continue;
				}

				// Get the posted local notifications for this product
				productLocalNotifications = localNotifications.getBundle(product.getProductName());
				if(productLocalNotifications == null)
				{
					continue;
				}

				for(String priorityKey : productLocalNotifications.keySet())
				{
					// Get notification ids for this priority
					alarmIds = productLocalNotifications.getParcelableArrayList(priorityKey);
					if(alarmIds == null)
					{
						continue;
					}

					// Cancel each posted local notification
					for(PrimitiveParcelable alarmId : alarmIds)
					{
						// Stored ids are wrapped in PrimitiveParcelable, and each value must be a
						// String for this cast.
						id = (String)alarmId.value();
						if(id != null)
						{
							cancelAlarm(activity, id);
						}
					}

					// Stored notification ids have been canceled
					fuelstorage.sharedInstance().storePostedLocalNotifications(product.getProductName(), priorityKey, null);
				}
			}
		}
	}
}
