package com.solvefen.lib.fuelsdk;

import android.app.Activity;
import android.content.Intent;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelimpl;
import com.solvefen.lib.fuelsdk.fuelimpl.fuellocalization;

import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/** Fuel singleton class */
public class fuel
{
	////////////////////////////////////////
	//
	// Variables:
    
    // Implementation:
    private static fuelimpl sImplementation = null;
	private static fuel sInstance = null;

	
    
	////////////////////////////////////////
	//
	// Construction:
    
    /* Constructor */
	private fuel()
	{
	}
	
	/* Fuel setup */
	public static void setup(final String gameId,
                             final String gameSecret,
                             final boolean sandbox,
                             final boolean autoSyncValues,
                             final boolean autoSyncSettings)
	{
		// Only the first call does any work, so later calls with other ids, secrets or flags are
		// ignored without notice.
		if (sImplementation == null && sInstance == null)
		{
			// sImplementation is assigned before sInstance, and both are set together, so any
			// instance returned later has a working implementation behind it.
			sImplementation = new fuelimpl(gameId, gameSecret, sandbox, autoSyncValues, autoSyncSettings);
			sInstance = new fuel();
	    
	        // fueldynamics.setup asserts fuel.instance() is non-null, so sInstance must already be
	        // assigned here. Moving this call above the assignment would make it throw.
	        fueldynamics.setup();
            fuellocalization.sharedInstance().setup();
		}
	}

	/* Singleton instance access */
	public static fuel instance()
	{
        // Assert.assertNotNull throws junit's AssertionFailedError, an Error rather than an
        // Exception, when setup has not run. A catch (Exception) will not stop it.
        Assert.assertNotNull("You must init fuel first", sInstance);
        return sInstance;
	}
    
    

	////////////////////////////////////////
	//
	// Public:

	/** Sets the Fuel user's language code */
	public void setLanguageCode(String languageCode)
	{
		// Instance methods can only be reached through instance(), which guarantees setup ran, so
		// sImplementation is non-null here.
		sImplementation.setLanguageCode(languageCode);
		fuellocalization.sharedInstance().setup();
	}
    
    /** Gets the current localization file name */
    public static boolean getLocalizationFile()
	{
        return fuellocalization.sharedInstance().getFileName();
	}

	
	/** Synchronizes Virtual Goods catalogs with the fuelcloud */
	public boolean syncVirtualGoods(String virtualGoodsBucket)
	{
		return sImplementation.syncVirtualGoods(virtualGoodsBucket);
	}
    
    /** Requests an update to the user info file */
    public boolean requestUserInfo()
    {
        return sImplementation.requestUserInfo();
    }
    
    /** Requests an update to the user info file */
    public boolean requestUpdateUserInfo(Map<String, Object> userInfo)
    {
        return sImplementation.requestUpdateUserInfo(userInfo);
    }

    
    /** Carries the social login info into the FuelSDK */
    public boolean sdkSocialLoginCompleted(Map<String, Object> loginInfo)
    {
        return sImplementation.sdkSocialLoginCompleted(loginInfo);
    }
    
    /** Carries the social invite info into the FuelSDK */
    public boolean sdkSocialInviteCompleted()
    {
        return sImplementation.sdkSocialInviteCompleted();
    }
    
    /** Carries the social share info into the FuelSDK */
    public boolean sdkSocialShareCompleted()
    {
        return sImplementation.sdkSocialShareCompleted();
    }
    
    /** Requests an update to the user avatar files */
    public boolean requestUserAvatars()
    {
        return sImplementation.requestUserAvatars();
    }
    
    /** Opens a connection to fuel to begin processing Virtual Goods transactions */
    public boolean openVirtualGoodsConnection()
    {
        return sImplementation.openVirtualGoodsConnection();
    }
    
    /** Closes the Virtual Goods transaction connection */
    public boolean closeVirtualGoodsConnection()
    {
        return sImplementation.closeVirtualGoodsConnection();
    }
    
    /** Sends a list of acknowledged Virtual Goods transaction IDs to fuel to mark them complete */
    public boolean acknowledgeVirtualGoods(String groupId, List<String> virtualGoodsKeysList)
    {
        return sImplementation.acknowledgeVirtualGoods(groupId, virtualGoodsKeysList);
    }
    
    /** Overrides the default notification icon */
    public boolean setNotificationIcon(final String notificationIcon)
    {
        return sImplementation.setNotificationIcon(notificationIcon);
    }
    
    /** Overrides the default notification icon with an icon resource */
    public boolean setNotificationIcon(final int notificationIcon)
    {
        return sImplementation.setNotificationIcon(notificationIcon);
    }
    
    /** Disables a fuel notification **/
    public static boolean disableNotification(final fuelnotificationtype notificationType)
    {
        // These static forwards do not go through instance() and do not check that setup has run.
        return fuelimpl.disableNotification(notificationType);
    }
    
    /** Enables a fuel notification **/
    public static boolean enableNotification(final fuelnotificationtype notificationType)
    {
        return fuelimpl.enableNotification(notificationType);
    }
    
    /** Returns true if the fuel notification is enabled, false if it is not **/
    public static boolean isNotificationEnabled(final fuelnotificationtype notificationType)
    {
        return fuelimpl.isNotificationEnabled(notificationType);
    }
    
    /** Returns true if the fuel local notification is enabled, false if it is not **/
    public static boolean isLocalNotificationActive(final fuellocalnotificationtype notificationType)
    {
        return fuelimpl.isLocalNotificationActive(notificationType);
    }
    
    /** Enables or disables a fuel local notification **/
    public static boolean setLocalNotificationActive(final fuellocalnotificationtype notificationType, final boolean active)
    {
        return fuelimpl.setLocalNotificationActive(notificationType, active);
    }
    
    /** Sets the specified local notification's message **/
    public static boolean setLocalNotificationMessage(final fuellocalnotificationtype notificationType, final String message)
    {
        return fuelimpl.setLocalNotificationMessage(notificationType, message);
    }
    
    /** Sets the notification token **/
    public static void setNotificationToken(String token)
    {
        fuelimpl.setNotificationToken(token);
    }
    
    /** Initializes the Google Cloud Messaging service on the UI thread **/
    public static void initializeGCM(final Activity activity, final String senderID)
    {
		// The work is posted to the activity's UI thread, so this returns before initializeGCM has
		// run. The activity and sender id are captured until then.
		activity.runOnUiThread(new Runnable()
        {
			@Override
			public void run()
            {
                fuelimpl.initializeGCM(activity, senderID);
			}
		});
    }
    
    /** Forwards the activity's onActivityResult **/
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
    {
        fuelimpl.onActivityResult(activity, requestCode, resultCode, intent);
    }
    
    /** Call the Activity's onCreate **/
    public static void onCreate(Activity activity)
    {
        fuelimpl.onCreate(activity);
    }
    
    /** Call the Activity's onResume **/
    public static void onResume(Activity activity)
    {
        fuelimpl.onResume(activity);
    }
    
    /** Call the Activity's onPause **/
    public static void onPause(Activity activity)
    {
        fuelimpl.onPause(activity);
    }
}
