package com.solvefen.lib.fuelsdk;

/** An enumeration of the fuel broadcasts types */
public enum fuelbroadcasttype
{
    // Public:
    FSDK_BROADCAST_VIRTUAL_GOODS_LIST("fuelSDKVirtualGoodsList"), // A Virtual Goods catalog list has been returned
    FSDK_BROADCAST_VIRTUAL_GOODS_ACKNOWLEDGED("fuelSDKVirtualGoodsAcknowledged"), // Virtual Goods items have been acknowledged
    FSDK_BROADCAST_VIRTUAL_GOODS_TRANSACTION_CONNECTED("fuelSDKVirtualGoodsTransactionConnected"), // Virtual Goods transaction connected
    FSDK_BROADCAST_VIRTUAL_GOODS_TRANSACTION_DISCONNECTED("fuelSDKVirtualGoodsTransactionDisconnected"), // Virtual Goods transaction disconnected
    FSDK_BROADCAST_VIRTUAL_GOODS_TRANSACTION_ERROR("fuelSDKVirtualGoodsTransactionError"), // Virtual Goods transaction error
    FSDK_BROADCAST_NOTIFICATION_ENABLED("fuelSDKNotificationEnabled"), // Notification enabled
    FSDK_BROADCAST_NOTIFICATION_DISABLED("fuelSDKNotificationDisabled"), // Notification disabled
    FSDK_BROADCAST_SOCIAL_LOGIN_REQUEST("fuelSDKSocialLoginRequest"), // Game requests social login
    FSDK_BROADCAST_SOCIAL_INVITE_REQUEST("fuelSDKSocialInviteRequest"), // Game requests social invite
    FSDK_BROADCAST_SOCIAL_SHARE_REQUEST("fuelSDKSocialShareRequest"), // Game requests social share
    FSDK_BROADCAST_IMPLICIT_LAUNCH_REQUEST("fuelSDKImplicitLaunchRequest"), // User has initiated an implicit launch
    FSDK_BROADCAST_USER_CHANGED("fuelSDKUserChanged"), // User has changed
    FSDK_BROADCAST_RECEIVE_DATA("fuelSDKReceiveData"), // Data received
    FSDK_BROADCAST_USER_INFO("fuelSDKUserInfo"), // User info has been returned
    /**
     * Its text is "fuelSDKUserUpdated", not "fuelSDKUserInfoUpdated", so it does not follow the
     * name pattern of the others.
     */
    FSDK_BROADCAST_USER_INFO_UPDATED("fuelSDKUserUpdated"), // User info has been updated
    FSDK_BROADCAST_USER_AVATARS("fuelSDKUserAvatars"), // User avatars have been returned
    FSDK_BROADCAST_DYNAMICS_ENGINE_LOADED("fuelSDKDynamicsLoaded"), // DynamicsEngine has been loaded
    FSDK_BROADCAST_USER_VALUES("fuelSDKUserValues"), // User values have been loaded
    FSDK_BROADCAST_FUEL_VALUES("fuelSDKFuelValues"), // Fuel values have been loaded
    FSDK_BROADCAST_COMPETE_CHALLENGE_COUNT("fuelSDKCompeteChallengeCount"), // Compete challenge count for the user has been returned
    FSDK_BROADCAST_COMPETE_TOURNAMENT_INFO("fuelSDKCompeteTournamentInfo"), // Compete tournament info for the user has been returned
    /**
     * These three texts contain "UICompleted", which the constant names leave out.
     */
    FSDK_BROADCAST_COMPETE_EXIT("fuelSDKCompeteUICompletedExit"), // Compete UI completed with exit
    FSDK_BROADCAST_COMPETE_MATCH("fuelSDKCompeteUICompletedMatch"), // Compete UI completed with match
    FSDK_BROADCAST_COMPETE_FAIL("fuelSDKCompeteUICompletedFail"), // Compete UI completed with fail
    FSDK_BROADCAST_IGNITE_ENGINE_LOADED("fuelSDKIgniteLoaded"), // IgniteEngine has been loaded
    FSDK_BROADCAST_IGNITE_EVENTS("fuelSDKIgniteEvents"), // Ignite events returned
    FSDK_BROADCAST_IGNITE_SAMPLE_EVENTS("fuelSDKIgniteSampleEvents"), // Sampled ignite event
    FSDK_BROADCAST_IGNITE_LEADERBOARD("fuelSDKIgniteLeaderBoard"), // LeaderBoard returned
    FSDK_BROADCAST_IGNITE_MISSION("fuelSDKIgniteMission"), // Mission returned
    FSDK_BROADCAST_IGNITE_QUEST("fuelSDKIgniteQuest"), // Quest returned
    FSDK_BROADCAST_IGNITE_JOIN_EVENT("fuelSDKIgniteJoinEvent"), // Joined event result
    FSDK_BROADCAST_IGNITE_OFFER("fuelSDKIgniteOffer"), // Offer returned
    FSDK_BROADCAST_IGNITE_ACCEPT_OFFER("fuelSDKIgniteAcceptOffer"), // Accept offer returned
    FSDK_BROADCAST_LOCALIZATION_LOADED("fuelSDKLocalizationLoaded"), // Loaded a new localization file
    FSDK_BROADCAST_SERVER_API_STATUS_UPDATED("fuelSDKServerAPIStatusUpdated"); // Server API status has been updated
    
    
    
    ////////////////////////////////////////
    //
    // String conversion:
    
    // The enum text:
    private final String text;

    // Private constructor:
    private fuelbroadcasttype(String s)
    {
        // Each constant carries a fixed text that is separate from its Java name. Changing a text
        // changes what toString() yields for that constant.
        text = s;
    }

    // Override toString:
    @Override
    public String toString()
    {
        // This returns the text, not the constant name. valueOf() still takes the name, so finding
        // a constant from a text such as "fuelSDKUserInfo" needs a scan of values().
        return text;
    }
}
