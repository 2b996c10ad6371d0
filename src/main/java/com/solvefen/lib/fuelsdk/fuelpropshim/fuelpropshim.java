/*
 * Connects the Fuel SDK API to the Propeller library in both directions. Outgoing calls mostly
 * forward straight to the library: static methods go to PropellerSDK's static API and instance
 * methods go to PropellerSDK.instance(), with Fuel notification types mapped to Propeller ones on
 * the way. Incoming events come here as the listener passed to launch and as the notification
 * listener set in the constructor; each callback is repackaged as a Bundle and handed to
 * fuelresponder under a Fuel broadcast name. The library's local broadcasts reach fuelresponder
 * through messageReceiver, which is registered in onResume and unregistered in onPause, so they
 * are only relayed between those two calls. A few library methods are reached by reflection and
 * give null or false when they are not there.
 */
package com.solvefen.lib.fuelsdk.fuelpropshim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solvefen.lib.fuelsdk.fuelbroadcasttype;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelresponder;
import com.solvefen.lib.fuelsdk.fuelnotificationtype;
import com.solvefen.lib.fuelsdk.fuelorientationtype;
import com.solvefen.lib.propeller.PropellerSDK;
import com.solvefen.lib.propeller.PropellerSDKListener;
import com.solvefen.lib.propeller.PropellerSDKNotificationListener;
import com.solvefen.lib.propeller.PropellerSDKNotificationType;
import com.solvefen.lib.propeller.PropellerSDKUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class fuelpropshim extends PropellerSDKListener implements PropellerSDKNotificationListener
{
    ////////////////////////////////
    // Private
    ////////////////////////////////
    // Methods
    private static PropellerSDKNotificationType convertFtoPNotificationType(fuelnotificationtype type)
    {
        // Starts from ALL, so the Fuel all value and any constant not listed below map to ALL.
        PropellerSDKNotificationType rtype = PropellerSDKNotificationType.ALL;
        switch(type)
        {
            case none:
                rtype = PropellerSDKNotificationType.NONE;
                break;
            case push:
                rtype = PropellerSDKNotificationType.PUSH;
                break;
            case local:
                rtype = PropellerSDKNotificationType.LOCAL;
                break;
        }
        return rtype;
    }
    private fuelnotificationtype convertPtoFNotificationType(PropellerSDKNotificationType type)
    {
        // Same fallback in the reverse direction: any Propeller type other than NONE, PUSH or
        // LOCAL reports as all.
        fuelnotificationtype rtype = fuelnotificationtype.all;
        switch(type)
        {
            case NONE:
                rtype = fuelnotificationtype.none;
                break;
            case PUSH:
                rtype = fuelnotificationtype.push;
                break;
            case LOCAL:
                rtype = fuelnotificationtype.local;
                break;
        }
        return rtype;
    }

    ////////////////////////////////
    // Public
    ////////////////////////////////
    // Constructors
    private fuelpropshim()
    {
        super();
        // Registering happens here, so notification enable/disable callbacks only reach this class
        // after sharedInstance has been called once.
        PropellerSDK.setNotificationListener(this);
    }

    // Methods
    public static fuelpropshim sharedInstance()
    {
        if(sInstance == null)
        {
            // Lazily created on first use; the constructor's listener registration runs at that
            // point.
            sInstance = new fuelpropshim();
        }
        return sInstance;
    }

    /**
     * Static forwarders need no instance; they only map the enum and pass the call to the library.
     */
    static public boolean disableNotification(fuelnotificationtype type)
    {
        return PropellerSDK.disableNotification(convertFtoPNotificationType(type));
    }
    static public boolean enableNotification(fuelnotificationtype type)
    {
        return PropellerSDK.enableNotification(convertFtoPNotificationType(type));
    }
    static public boolean handleCloudMessage(Context context, Intent cloudNotification, Intent localNotification)
    {
        // The cloud message is handed to the library's GCM handler together with the local
        // notification intent to use.
        return PropellerSDK.handleGCMNotification(context, cloudNotification, localNotification);
    }
    static public boolean handleLocalMessage(Context context, Intent intent, Intent localNotification)
    {
        return PropellerSDK.handleLocalNotification(context, intent, localNotification);
    }
    static public boolean handleMessage(Context context, Bundle extras, boolean localizeText)
    {
        return PropellerSDK.handleNotification(context, extras, localizeText);
    }
    static public void initialize(String key, String token, boolean localizationEnabled, boolean socialFeatures, boolean autoConnectVirtualGoods)
    {
        PropellerSDK.initialize(key, token, localizationEnabled, socialFeatures, autoConnectVirtualGoods);
    }
    static public boolean isNotificationEnabled(Context context, fuelnotificationtype type)
    {
        return PropellerSDK.isNotificationEnabled(context, convertFtoPNotificationType(type));
    }
    static public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        PropellerSDK.onActivityResult(activity, requestCode, resultCode, data);
    }
    static public void onCreate(Activity activity)
    {
        PropellerSDK.onCreate(activity);
    }
    static public void onPause(Activity activity)
    {
        // Undoes the registration done in onResume; broadcasts sent while paused are not relayed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(messageReceiver);
        PropellerSDK.onPause(activity);
    }
    static public void onResume(Activity activity)
    {
        // Each action here must have a matching string branch in messageReceiver. An action added
        // only here is received but ignored, and one added only there never arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PropellerSDKChallengeCountChanged");
        intentFilter.addAction("PropellerSDKTournamentInfo");
        intentFilter.addAction("PropellerSDKVirtualGoodsList");
        intentFilter.addAction("PropellerSDKVirtualGoodsAcknowledged");
        intentFilter.addAction("PropellerSDKVirtualGoodsTransactionConnected");
        intentFilter.addAction("PropellerSDKVirtualGoodsTransactionDisconnected");
        intentFilter.addAction("PropellerSDKVirtualGoodsTransactionError");
        intentFilter.addAction("PropellerSDKUserValues");
        intentFilter.addAction("PropellerSDKUserChanged");
        intentFilter.addAction("PropellerSDKImplicitLaunch");
        intentFilter.addAction("PropellerSDKUserInfoUpdated");
        intentFilter.addAction("PropellerSDKUserAvatars");
        intentFilter.addAction("PropellerSDKServerAPIStatusUpdated");
        LocalBroadcastManager.getInstance(activity).registerReceiver(messageReceiver, intentFilter);
        PropellerSDK.onResume(activity);
    }
    static public void setNotificationToken(String token)
    {
        PropellerSDK.setNotificationToken(token);
    }

    public boolean acknowledgeVirtualGoods(String transactionId, List<String> goodsIds)
    {
        return PropellerSDK.instance().acknowledgeVirtualGoods(transactionId, goodsIds);
    }
    public boolean closeVirtualGoodsConnection()
    {
        return PropellerSDK.instance().closeVirtualGoodsConnection();
    }
    public Map<String, Object> getEnvironmentData()
    {
        PropellerSDK propellerSDK = PropellerSDK.instance();
        Map<String, Object> environment = null;
        Method m = null;

        try
        {
            // Looked up on the PropellerSDK class itself, including non-public members, so the
            // call works only when the library declares this method.
            m = PropellerSDK.class.getDeclaredMethod("getPropellerEnvironment");
        }
        catch(NoSuchMethodException nsme)
        {
            // Method not available
            return environment;
        }

        // Needed because the method may not be public; without it, invoke would throw
        // IllegalAccessException and the result would stay null.
        m.setAccessible(true);

        // Invoke
        try
        {
            // Any failure during the call leaves environment null, so callers must handle a null
            // result as well as a missing method.
            environment = (Map<String, Object>)m.invoke(propellerSDK);
        }
        catch(IllegalAccessException ex)
        {
            // Ignored
        }
        catch(InvocationTargetException ex)
        {
            // Ignored
        }
        return environment;
    }
    public boolean launch()
    {
        // Passes this object as the listener, so the completion, failure and social callbacks
        // below are delivered here for that launch.
        return PropellerSDK.instance().launch(this);
    }
    public boolean openVirtualGoodsConnection()
    {
        return PropellerSDK.instance().openVirtualGoodsConnection();
    }
    public boolean requestUpdateUserInfo(Map<String, Object> userInfo)
    {
        PropellerSDK propellerSDK = PropellerSDK.instance();
        Method m = null;

        try
        {
            // getDeclaredMethod searches only the runtime class of the instance, not its
            // superclasses, and any lookup failure returns false.
            m = propellerSDK.getClass().getDeclaredMethod("requestUpdateUserInfo", Map.class);
        }
        catch(Exception e)
        {
            // Method not available
            return false;
        }

        // Invoke
        try
        {
            m.setAccessible(true);
            // A null return cannot be unboxed and throws; the catch below turns that, like any
            // other failure, into false.
            return (Boolean)m.invoke(propellerSDK, userInfo);
        }
        catch(Exception e)
        {
            // Ignored
        }
        return false;
    }
    public boolean requestUserAvatars()
    {
        PropellerSDK propellerSDK = PropellerSDK.instance();
        Method m = null;

        try
        {
            m = propellerSDK.getClass().getDeclaredMethod("requestUserAvatars");
        }
        catch(Exception e)
        {
            // Method not available
            return false;
        }

        // Invoke
        try
        {
            m.setAccessible(true);
            return (Boolean)m.invoke(propellerSDK);
        }
        catch(Exception e)
        {
            // Ignored
        }
        return false;
    }
    @Override
    public void sdkCompletedWithExit()
    {
        // Exit carries no data, so the responder gets a null bundle.
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_EXIT.toString(), null);
    }
    @Override
    public void sdkCompletedWithMatch(Map<String, Object> match)
    {
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_MATCH.toString(), PropellerSDKUtil.toBundle(match));
    }
    @Override
    public void sdkFailed(String error, Map<String, Object> extras)
    {
        // A null error becomes an empty string so the message entry is always present.
        if(null == error)
        {
            error = "";
        }
        if(null == extras)
        {
            extras = new HashMap<>();
        }
        // Puts the message into the caller's map, replacing any existing "message" entry, before
        // converting it to a Bundle.
        extras.put("message", error);

        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_FAIL.toString(), PropellerSDKUtil.toBundle(extras));
    }
    @Override
    public void sdkOnNotificationDisabled(Context context, PropellerSDKNotificationType type)
    {
        Bundle bundle = new Bundle();
        // Sends the Fuel-side integer value of the type, mapped back from the Propeller enum, so
        // listeners never see Propeller types.
        bundle.putInt("notificationType", convertPtoFNotificationType(type).value());
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_NOTIFICATION_DISABLED.toString(), bundle);
    }
    @Override
    public void sdkOnNotificationEnabled(Context context, PropellerSDKNotificationType type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("notificationType", convertPtoFNotificationType(type).value());
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_NOTIFICATION_ENABLED.toString(), bundle);
    }
    @Override
    public boolean sdkSocialInvite(Map<String, Object> invite)
    {
        // Returns true right after broadcasting the request; the result goes back to the library
        // later through sdkSocialInviteCompleted.
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_SOCIAL_INVITE_REQUEST.toString(), PropellerSDKUtil.toBundle(invite));
        return true;
    }
    public boolean sdkSocialInviteCompleted()
    {
        // Forwards the end of a social invite started by sdkSocialInvite.
        return PropellerSDK.instance().sdkSocialInviteCompleted();
    }
    @Override
    public boolean sdkSocialLogin(boolean allowCache)
    {
        Bundle bundle = new Bundle();
        // The flag is passed on under "allowCache"; the login result goes back through
        // sdkSocialLoginCompleted.
        bundle.putBoolean("allowCache", allowCache);
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_SOCIAL_LOGIN_REQUEST.toString(), bundle);
        return true;
    }
    public boolean sdkSocialLoginCompleted(Map<String, Object> loginInfo)
    {
        // Forwards the login result for a request that sdkSocialLogin broadcast.
        return PropellerSDK.instance().sdkSocialLoginCompleted(loginInfo);
    }
    @Override
    public boolean sdkSocialShare(Map<String, Object> share)
    {
        // As with invites, returns true at once; the result goes back through
        // sdkSocialShareCompleted.
        fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_SOCIAL_SHARE_REQUEST.toString(), PropellerSDKUtil.toBundle(share));
        return true;
    }
    public boolean sdkSocialShareCompleted()
    {
        return PropellerSDK.instance().sdkSocialShareCompleted();
    }
    public void setLanguageCode(String languageCode)
    {
        PropellerSDK.instance().setLanguageCode(languageCode);
    }
    public boolean setNotificationIcon(int notificationIcon)
    {
        return PropellerSDK.instance().setNotificationIcon(notificationIcon);
    }
    public boolean setNotificationIcon(String notificationIconName)
    {
        return PropellerSDK.instance().setNotificationIcon(notificationIconName);
    }
    public void setOrientation(fuelorientationtype type)
    {
        // auto maps to the fixed value "currentAuto". Other types append "Auto" to their name: if
        // toString() returns "portrait", the library receives "portraitAuto".
        if(type.equals(fuelorientationtype.auto))
        {
            PropellerSDK.instance().setOrientation("currentAuto");
        }
        else
        {
            PropellerSDK.instance().setOrientation(type.toString() + "Auto");
        }
    }
    public boolean submitMatchResult(Map<String, Object> matchInfo)
    {
        return PropellerSDK.instance().submitMatchResult(matchInfo);
    }
    public void syncChallengeCounts()
    {
        PropellerSDK.instance().syncChallengeCounts();
    }
    public void syncTournamentInfo()
    {
        PropellerSDK.instance().syncTournamentInfo();
    }
    public boolean syncVirtualGoods(String userId)
    {
        return PropellerSDK.instance().syncVirtualGoods(userId);
    }

    ////////////////////////////////
    // Fields
    ////////////////////////////////
    // Private
    private static fuelpropshim sInstance = null;
    /**
     * Shared static receiver, so every activity passing through onResume and onPause registers and
     * unregisters the same object.
     */
    private static BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The action selects the Fuel broadcast name, and the extras, which may be null, are
            // passed on unchanged. Actions that match no branch are dropped.
            String type = intent.getAction();
            Bundle bundle = intent.getExtras();

            if(type.equals("PropellerSDKChallengeCountChanged"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_CHALLENGE_COUNT.toString(), bundle);
            }
            else if(type.equals("PropellerSDKTournamentInfo"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_COMPETE_TOURNAMENT_INFO.toString(), bundle);
            }
            else if(type.equals("PropellerSDKVirtualGoodsList"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_VIRTUAL_GOODS_LIST.toString(), bundle);
            }
            else if(type.equals("PropellerSDKVirtualGoodsAcknowledged"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_VIRTUAL_GOODS_ACKNOWLEDGED.toString(), bundle);
            }
            else if(type.equals("PropellerSDKVirtualGoodsTransactionConnected"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_VIRTUAL_GOODS_TRANSACTION_CONNECTED.toString(), bundle);
            }
            else if(type.equals("PropellerSDKVirtualGoodsTransactionDisconnected"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_VIRTUAL_GOODS_TRANSACTION_DISCONNECTED.toString(), bundle);
            }
            else if(type.equals("PropellerSDKVirtualGoodsTransactionError"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_VIRTUAL_GOODS_TRANSACTION_ERROR.toString(), bundle);
            }
            else if(type.equals("PropellerSDKUserValues"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_USER_VALUES.toString(), bundle);
            }
            else if(type.equals("PropellerSDKUserChanged"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_USER_CHANGED.toString(),  bundle);
            }
            else if(type.equals("PropellerSDKImplicitLaunch"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_IMPLICIT_LAUNCH_REQUEST.toString(), bundle);
            }
            else if(type.equals("PropellerSDKUserInfoUpdated"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_USER_INFO_UPDATED.toString(), bundle);
            }
            else if(type.equals("PropellerSDKUserAvatars"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_USER_AVATARS.toString(), bundle);
            }
            else if(type.equals("PropellerSDKServerAPIStatusUpdated"))
            {
                fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_SERVER_API_STATUS_UPDATED.toString(), bundle);
            }
        }
    };
}
