/*
 * Keeps the current Activity and a list of registered products, passes Activity lifecycle events
 * to fuelpropshim and to each product, and routes messaging, notification, social and
 * virtual-goods calls to fuelpropshim, fuelmessageutil and the local and cloud message managers.
 * Each static lifecycle hook first stores its activity through setActivity, so later calls that
 * need an Activity, such as isNotificationEnabled(type) and setNotificationIcon(String), use the
 * most recent one. Constructing an instance makes it the global core, initializes fuelpropshim and
 * then starts the server API monitor from the environment data fuelpropshim returns. onPause
 * unschedules the products' local messages and schedules them again only when local notifications
 * are enabled.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelbroadcasttype;
import com.solvefen.lib.fuelsdk.fuellocalnotificationtype;
import com.solvefen.lib.fuelsdk.fuelnotificationtype;
import com.solvefen.lib.fuelsdk.fuelmessaging.fuelcloudmessagemanager;
import com.solvefen.lib.fuelsdk.fuelmessaging.fuellocalmessagemanager;
import com.solvefen.lib.fuelsdk.fuelmessaging.fuelmessageutil;
import com.solvefen.lib.fuelsdk.fuelpropshim.fuelpropshim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class fuelimpl {

    /**
     * Set by the constructor, so it is null until the first fuelimpl is built, and the most
     * recently built instance replaces any earlier one.
     */
    static private fuelimpl sGlobalFuelCore = null;
    /**
     * Updated by every lifecycle hook. setNotificationIcon(String) calls methods on it for a
     * non-null name, so a hook must have run before that call.
     */
    static private Activity sActivity = null;
    /**
     * Static list shared by all instances. getProducts hands out this same list, and
     * registerProduct uses equals to keep duplicates out of it.
     */
    private static List<fuelproduct> sProductList = new ArrayList<fuelproduct>();

    private String mGameID;
    private String mGameSecret;

	/**********************************************************************
	/** Public Methods - Core
	/**/

    public static Activity getActivity() {
        return sActivity;
    }

    public static fuelimpl globalFuelCore() {
        return sGlobalFuelCore;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity is stored before forwarding, so code reached from fuelpropshim that reads
        // getActivity sees this one.
        setActivity(activity);
        fuelpropshim.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onCreate(Activity activity) {
        setActivity(activity);
        fuelpropshim.onCreate(activity);
    }

    public static void onPause(Activity activity) {
        setActivity(activity);
        fuelpropshim.onPause(activity);
        // Products are paused after fuelpropshim; onResume uses the opposite order.
        for (fuelproduct product : fuelimpl.getProducts()) {
            product.onPause(activity);
        }

        // Pending local messages are unscheduled on every pause and only rescheduled when local
        // notifications are enabled, so turning them off stops rescheduling from the next pause
        // on.
        fuellocalmessagemanager.sharedInstance().unschedule(fuelimpl.getProducts());

        fuelwebproxy.sharedInstance().flushCache();

        if (fuelimpl.isNotificationEnabled(activity, fuelnotificationtype.local)) {
            fuellocalmessagemanager.sharedInstance().schedule(fuelimpl.getProducts());
        }
    }

    public static void onResume(Activity activity) {
        setActivity(activity);
        // Products resume before fuelpropshim, which reverses the order used in onPause.
        for (fuelproduct product : fuelimpl.getProducts()) {
            product.onResume(activity);
        }

        fuelpropshim.onResume(activity);
    }

    public static void registerProduct(fuelproduct product) {
        if (!sProductList.contains(product)) {
            sProductList.add(product);
        }
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static List<fuelproduct> getProducts() {
        return sProductList;
    }

	/**********************************************************************
	/** Public Methods - Messaging
	/**/

    public static boolean disableNotification(fuelnotificationtype type) {
        return fuelpropshim.disableNotification(type);
    }

    public static boolean enableNotification(fuelnotificationtype type) {
        return fuelpropshim.enableNotification(type);
    }

    public static boolean handleCloudMessage(Context context, Intent launchIntent, Intent targetIntent) {
        return fuelpropshim.handleCloudMessage(context, launchIntent, targetIntent);
    }

    public static boolean handleLocalMessage(Context context, Intent launchIntent, Intent targetIntent) {
        // A null launch intent is reported as not handled.
        if (null == launchIntent) {
            return false;
        }

        Bundle bundle = launchIntent.getExtras();
        // Extras that fuelmessageutil rejects are also reported as not handled.
        if (!fuelmessageutil.sharedInstance().validateNotification(bundle)) {
            return false;
        }

        // A message with no "product" extra (missing or empty) is left to fuelpropshim. A message
        // with a product is handled here.
        if (TextUtils.isEmpty(bundle.getString("product"))) {
            return fuelpropshim.handleLocalMessage(context, launchIntent, targetIntent);
        } else {
            // When the application is running, the message counts as handled and no notification
            // is posted.
            if (fuelutil.sharedInstance().isApplicationRunning(context, true)) {
                return true;
            }

            // Check if notification enabled to fire
            if (!isNotificationEnabled(context, fuelnotificationtype.local)) {
                // Disabled local notifications also return true, so the caller treats the message
                // as consumed even though nothing is shown.
                return true;
            }

            // Fire the notification
            targetIntent.putExtras(bundle);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Ticker, title and text come from the extras, and the badge number defaults to 0 when
            // "number" is absent. Only a failed post returns false.
            if (!fuelmessageutil.sharedInstance().postNotification(context, targetIntent, fuelmessageutil.sharedInstance().getNotificationSmallIconResId(context), bundle.getString("ticker"), fuelmessageutil.sharedInstance().getNotificationLargeIconBitmap(context), bundle.getString("title"), bundle.getString("text"), bundle.getInt("number", 0))) {
                Log.w("FuelIgniteEngine", "Problem posting the local notification");
                return false;
            }

            // Catch all
            return true;
        }
    }

    /**
     * fuelpropshim gets the message first. The bundle is validated only when fuelpropshim does not
     * handle it, so the result is true if either one accepts.
     */
    public static boolean handleMessage(Context context, Bundle bundle, boolean inApp) {
        // Check for try PropellerSDK on message first
        // If not handled, then check if message is elegible to display
        return fuelpropshim.sharedInstance().handleMessage(context, bundle, inApp) ? true : fuelmessageutil.sharedInstance().validateNotification(bundle);
    }

    public static void initializeGCM(Activity activity, String senderId) {
        fuelcloudmessagemanager.init(activity, senderId);
    }

    public static boolean isLocalNotificationActive(fuellocalnotificationtype type) {
        return fuellocalmessagemanager.sharedInstance().isActive(type);
    }

    public static boolean setLocalNotificationActive(fuellocalnotificationtype type, boolean active) {
        return fuellocalmessagemanager.sharedInstance().setActive(type, active);
    }

    public static boolean setLocalNotificationMessage(fuellocalnotificationtype type, String message) {
        return fuellocalmessagemanager.sharedInstance().setMessage(type, message);
    }

    public static void setNotificationToken(String token) {
        fuelpropshim.setNotificationToken(token);
    }

	/**********************************************************************
	/** Private Methods
	/**/

    private static boolean isNotificationEnabled(Context context, fuelnotificationtype type) {
        // Notifications count as enabled if either fuelpropshim or fuelmessageutil reports them
        // enabled. fuelmessageutil is asked only when fuelpropshim says no.
        return fuelpropshim.isNotificationEnabled(context, type) ? true : fuelmessageutil.sharedInstance().isNotificationEnabled(context, type);
    }

    public static boolean isNotificationEnabled(fuelnotificationtype type) {
        // Uses the activity stored by the last lifecycle hook. Before any hook has run, that
        // activity is null.
        return isNotificationEnabled(getActivity(), type);
    }

	/**********************************************************************
	/** Body
	/**/

    public fuelimpl(String gameID, String gameSecret, boolean isLoginRequired, boolean isHybrid, boolean enableLogs) {
        // Set before initialization so that code reached from fuelpropshim.initialize and the
        // monitor setup can already find this instance through globalFuelCore.
        sGlobalFuelCore = this;

        this.mGameID = gameID;
        this.mGameSecret = gameSecret;

        // Wake up and initialize the Propeller SDK code
        fuelpropshim.initialize(mGameID, mGameSecret, isLoginRequired, isHybrid, enableLogs);

        // Initialize the data monitor
        this.initServerAPIMonitor();

        logSDKInfo();
    }

    private void initServerAPIMonitor() {

        // Depends on fuelpropshim having been initialized in the constructor. A missing key passes
        // null on to fuelserverapi, and a value that is not a String fails the cast.
        String fuelApiUrl = (String)getEnvironmentData().get("fuelApiUrl");
        fuelserverapi data = new fuelserverapi("FUEL_API_URL", fuelApiUrl);

        List<fuelserverapi> list = new ArrayList<fuelserverapi>();
        list.add(data);

        // Initialize the monitor
        fuelserverapimonitor.initialize(list);
    }

    public String gameID() {
        return this.mGameID;
    }

    public String gameSecret() {
        return this.mGameSecret;
    }

    public Map<String, Object> getEnvironmentData() {
        return fuelpropshim.sharedInstance().getEnvironmentData();
    }

    private void logSDKInfo() {
        Log.i("FuelSDK", "Client Version: " + fuelconstants.CLIENT_VERSION);
    };

	/********************************
	 /** Social Method Pass Throughs
	 /**/

    public boolean requestUserAvatars() {
        return fuelpropshim.sharedInstance().requestUserAvatars();
    }

    public boolean requestUpdateUserInfo(Map<String,Object> data) {
        return fuelpropshim.sharedInstance().requestUpdateUserInfo(data);
    }

    public boolean requestUserInfo() {
        // Reads the stored user details and renames userAnalID to analyticsID. It then broadcasts
        // the result as FSDK_BROADCAST_USER_INFO, with a null value for any key that is missing.
        // It always returns true, because the answer arrives through the broadcast.
        Bundle tmpBundle = fuelstorage.sharedInstance().loadUserDetails();
        Map<String, Object> tmpData = new HashMap<String, Object>();
        tmpData.put("nickname", tmpBundle.getString("nickname"));
        tmpData.put("avatarURL", tmpBundle.getString("avatarURL"));
        tmpData.put("analyticsID", tmpBundle.getString("userAnalID"));
        tmpData.put("userID", tmpBundle.getString("userID"));

        tmpBundle = fuelutil.sharedInstance().toBundle(tmpData);

        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_USER_INFO.toString(), tmpBundle);

        return true;
    }

    public boolean sdkSocialLoginCompleted(Map<String, Object> data) {
        return fuelpropshim.sharedInstance().sdkSocialLoginCompleted(data);
    }

    public boolean sdkSocialInviteCompleted() {
        return fuelpropshim.sharedInstance().sdkSocialInviteCompleted();
    }

    public boolean sdkSocialShareCompleted() {
        return fuelpropshim.sharedInstance().sdkSocialShareCompleted();
    }

    public void setLanguageCode(String languageCode) {
        fuelpropshim.sharedInstance().setLanguageCode(languageCode);
    }

    public boolean setNotificationIcon(int resId) {
        // fuelmessageutil's small icon changes only when fuelpropshim accepts the id. Otherwise
        // the method returns false and leaves it alone.
        return fuelpropshim.sharedInstance().setNotificationIcon(resId) ? fuelmessageutil.sharedInstance().setNotificationSmallIconResId(resId) : false;
    }

    public boolean setNotificationIcon(String resName) {
        // fuelpropshim must accept the name before the drawable lookup runs.
        if (!fuelpropshim.sharedInstance().setNotificationIcon(resName)) {
            return false;
        }

        // A null name leaves the id at 0, and 0 is then passed on to setNotificationIcon(int).
        int resID = 0;
        if (null != resName) {
            String packageName = sActivity.getPackageName();
            resID = sActivity.getResources().getIdentifier(resName, "drawable", packageName);
            // getIdentifier returns 0 when no drawable with that name exists in the application's
            // package.
            if (0 == resID) {
                Log.w("FuelIgniteEngine", "Unable to retrieve the drawable resource ID for " + resName);
                return false;
            }
        }

        return setNotificationIcon(resID);
    }

    public boolean syncVirtualGoods(String itemsData) {
        return fuelpropshim.sharedInstance().syncVirtualGoods(itemsData);
    }

    public boolean openVirtualGoodsConnection() {
        return fuelpropshim.sharedInstance().openVirtualGoodsConnection();
    }

    public boolean closeVirtualGoodsConnection() {
        return fuelpropshim.sharedInstance().closeVirtualGoodsConnection();
    }

    public boolean acknowledgeVirtualGoods(String status, List<String> productsIdList) {
        return fuelpropshim.sharedInstance().acknowledgeVirtualGoods(status, productsIdList);
    }

}
