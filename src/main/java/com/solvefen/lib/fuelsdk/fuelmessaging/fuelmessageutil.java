/*
 * Builds and posts the SDK's single status-bar notification, and works out what that notification
 * needs: the activity to open, the small and large icons, and whether a given notification type is
 * turned on. postNotification sends the work to a NotificationCompat path below API 11 and to a
 * platform Notification.Builder path from API 11 up. The platform path adds default priority on
 * API 16+ and public visibility on API 21+, then turns the builder into a Notification through
 * buildNotification. Icon ids come from fuelstorage and are kept in static fields, so one lookup
 * serves every later post. validateNotification tells this SDK's notification bundles apart from
 * others by their id key.
 */
package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuel;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelconstants;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelutil;
import com.solvefen.lib.fuelsdk.fuelnotificationtype;

public class fuelmessageutil
{
    ////////////////////////////////
    // Private
    ////////////////////////////////
    // Members
    private static Bitmap sNotificationLargeIconBitmap;
    /**
     * Zero or below means "not set yet" to the getter, which then reloads it from storage; a
     * positive value is returned as is.
     */
    private static int sNotificationSmallIconResId;

    // Methods
    // Optional Notification.Builder wrapper functionality
    private @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    Notification buildNotification11(Notification.Builder builder)
    {
        // getNotification is the builder's finishing call before API 16; TargetApi only stops lint
        // from flagging the API level check done by the caller.
        return builder.getNotification(); // Api version < 16
    }
    private @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    Notification buildNotification16(Notification.Builder builder)
    {
        return builder.build(); // Api version >= 16
    }
    private Notification buildNotification(Notification.Builder builder)
    {
        // Picks the finishing call by the running API level, so each TargetApi method only ever
        // runs on the levels it is marked for.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? buildNotification11(builder) : buildNotification16(builder);
    }
    private @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void initNotification16(Notification.Builder builder, Context context, Intent intent, int notificationIcon, String tickerText, Bitmap largeIcon, String contentTitle, String contentText, int number)
    {
        // Priority is only available on the platform builder from API 16, which is why it sits in
        // its own gated method.
        builder.setPriority(Notification.PRIORITY_DEFAULT);
    }
    private @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void initNotification21(Notification.Builder builder, Context context, Intent intent, int notificationIcon, String tickerText, Bitmap largeIcon, String contentTitle, String contentText, int number)
    {
        // Public visibility lets the full notification content show on the lock screen, from API
        // 21.
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
    }
    private boolean postNotification1(Context context, Intent intent, int notificationIcon, String tickerText, Bitmap largeIcon, String contentTitle, String contentText, int number)
    {
        // Path for devices below API 11. The support builder covers the fields that the platform
        // builder lacks there, so priority is set directly instead of through a gated helper.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setTicker(tickerText);
        builder.setSmallIcon(notificationIcon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setLargeIcon(largeIcon);
        builder.setNumber(number);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL asks for the system's default sound, vibration and lights together.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        if(null != intent)
        {
            // On API 19, cancel any existing pending intent before creating a new one
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            {
                // A PendingIntent is matched by request code 0 and an equal intent. Fetching and
                // cancelling it first means the next getActivity call makes a new one instead of
                // reusing the old one.
                PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                pending.cancel();
            }

            // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent, so a tap
            // delivers the extras of the latest intent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id are fixed (the fuel class name and 0), so each new post replaces the one
        // already showing rather than adding a second one.
        manager.notify(fuel.class.getName(), 0, builder.build());

        return true;
    }
    private @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    boolean postNotification11(Context context, Intent intent, int notificationIcon, String tickerText, Bitmap largeIcon, String contentTitle, String contentText, int number)
    {
        Notification.Builder builder = new Notification.Builder(context);

        builder.setTicker(tickerText);
        builder.setSmallIcon(notificationIcon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setLargeIcon(largeIcon);
        builder.setNumber(number);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);

        if(null != intent)
        {
            // On API 19, cancel any existing pending intent before creating a new one
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            {
                PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                pending.cancel();
            }

            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Each gated helper adds only the builder settings of its API level, and both run on API
        // 21+.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            initNotification16(builder, context, intent, notificationIcon, tickerText, largeIcon, contentTitle, contentText, number);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            initNotification21(builder, context, intent, notificationIcon, tickerText, largeIcon, contentTitle, contentText, number);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same fixed tag and id as the compat path, so either path replaces the other's
        // notification.
        manager.notify(fuel.class.getName(), 0, buildNotification(builder));

        return true;
    }

    ////////////////////////////////
    // Public
    ////////////////////////////////
    // Constructors
    private fuelmessageutil()
    {
    }

    // Members
    private Class<?> mNotificationActivityClass;

    // Methods
    public static fuelmessageutil sharedInstance()
    {
        // Created lazily on the first call and then reused, so the cached activity class lives as
        // long as this instance.
        if(null == sInstance)
        {
            sInstance = new fuelmessageutil();
        }
        return sInstance;
    }

    public Class<?> getNotificationActivityClass(Context context)
    {
        // The manifest scan runs only once; after that the cached class is returned, even if the
        // context differs.
        if(null == mNotificationActivityClass)
        {
            Class<?> activityClass = null;

            // Default
            activityClass = fuelmessageactivity.class;

            // Look for a subclass of fuelmessageactivity declared in the manifest
            PackageInfo info = fuelutil.sharedInstance().getPackageInfo(context, context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(null != info)
            {
                if(null != info.activities)
                {
                    // The first manifest activity that can be assigned to fuelmessageactivity
                    // wins, in manifest order. A declared fuelmessageactivity also matches itself,
                    // so if it comes before a subclass in the manifest, the base class is kept and
                    // the loop stops.
                    for(ActivityInfo activityInfo : info.activities)
                    {
                        try
                        {
                            Class<?> tempClass = Class.forName(activityInfo.name);
                            if(activityClass.isAssignableFrom(tempClass))
                            {
                                activityClass = tempClass;
                                break;
                            }
                        }
                        catch(ClassNotFoundException e)
                        {
                            // Classes that cannot be loaded are logged and skipped, and the scan
                            // goes on with the next activity.
                            Log.d("FuelIgniteEngine", "Invalid activity class " + activityInfo.name);
                        }
                    }
                }
            }

            // Cache it
            mNotificationActivityClass = activityClass;
        }

        return mNotificationActivityClass;
    }
    public Bitmap getNotificationLargeIconBitmap(Context context)
    {
        // A null context returns null only when nothing is cached yet; once decoded, the bitmap is
        // reused.
        if(null == sNotificationLargeIconBitmap)
        {
            if(null == context)
            {
                return null;
            }

            // Set it from storage
            int notificationLargeIconResId = fuelstorage.sharedInstance().loadApplicationIconData(context);
            // decodeResource is only called for a positive id; a stored 0 or negative value leaves
            // the cache null.
            sNotificationLargeIconBitmap = notificationLargeIconResId > 0 ? BitmapFactory.decodeResource(context.getResources(), notificationLargeIconResId) : null;
        }

        // Read on every call, so setting the manifest flag hides even a bitmap that is already
        // cached. getBoolean gives false when the key is absent.
        Boolean disabled = false;
        try
        {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if(null != metaData)
            {
                disabled = metaData.getBoolean("com.solvefen.notification.application.icon.disable");
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // The cache is kept even when disabled, so removing the flag brings the icon back without
        // decoding it again.
        return disabled ? null : sNotificationLargeIconBitmap;
    }
    public int getNotificationSmallIconResId(Context context)
    {
        // A positive id set earlier, by storage or by setNotificationSmallIconResId, is returned
        // without a storage read.
        if(0 >= sNotificationSmallIconResId)
        {
            if(null == context)
            {
                return 0;
            }

            // Set it from storage
            sNotificationSmallIconResId = fuelstorage.sharedInstance().loadNotificationIcon(context);
            // Example: if no notification icon was stored (0 returned), the application icon id is
            // used instead, and if that is also 0, the field stays 0 and the next call tries
            // again.
            if(0 >= sNotificationSmallIconResId)
            {
                // Fall back to the application icon
                sNotificationSmallIconResId = fuelstorage.sharedInstance().loadApplicationIconData(context);
            }
        }

        return sNotificationSmallIconResId;
    }
    public boolean isNotificationEnabled(Context context, fuelnotificationtype type)
    {
        boolean bRet = false;
        if(null != context && null != type)
        {
            int nMask = fuelstorage.sharedInstance().loadEnabledNotificationsMask(context);
            // The stored mask holds one bit per enabled type. For example, a type value of 2
            // against mask 3 gives 2 & 3 = 2, so true; against mask 1 it gives 0, so false.
            bRet = (type.value() & nMask) != 0;
        }
        return bRet;
    }
    public boolean postNotification(Context context, Intent intent, int notificationIcon, String tickerText, Bitmap largeIcon, String contentTitle, String contentText, int number)
    {
        // Below API 11 only the support builder path can be used; from API 11 the platform builder
        // path is taken.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? postNotification1(context, intent, notificationIcon, tickerText, largeIcon, contentTitle, contentText, number) : postNotification11(context, intent, notificationIcon, tickerText, largeIcon, contentTitle, contentText, number);
    }
    public boolean setNotificationSmallIconResId(int resId)
    {
        // Only negative ids are rejected. Passing 0 is accepted, but the getter treats 0 as unset
        // and reloads from storage on its next call.
        if(0 > resId)
        {
            return false;
        }

        // Set it
        sNotificationSmallIconResId = resId;

        return true;
    }
    public boolean validateNotification(Bundle params)
    {
        boolean bRval = false;

        if(params != null)
        {
            // Returns true only when the id key is present and equals the expected value. A null
            // bundle or a different id gives false without a log; a missing id gives false with a
            // warning.
            String identifier = params.getString(fuelconstants.FUEL_NOTIFICATION_ID_KEY);

            if(identifier == null)
            {
                // Warn
                Log.w("FuelIgniteEngine", "Notification ID is missing");
            }
            else if(identifier.equals(fuelconstants.FUEL_NOTIFICATION_ID_VALUE))
            {
                bRval = true;
            }
        }

        return bRval;
    }

    ////////////////////////////////
    // Fields
    ////////////////////////////////
    // Private
    private static fuelmessageutil sInstance = null;
}
