/*
 * Holds SDK-wide constants as public static fields that are not final, so other code can reassign
 * them.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

public class fuelconstants
{
    public static String SDK_VERSION = "0.9";
    public static String BUILD_NUMBER = "65";
    /**
     * Computed once at class load as "0.9.65"; reassigning the two parts later leaves it
     * unchanged.
     */
    public static String CLIENT_VERSION = SDK_VERSION + "." + BUILD_NUMBER;
    public static String FUEL_NOTIFICATION_ID_KEY = "grantooId";
    public static String FUEL_NOTIFICATION_ID_VALUE = "faddface";
    public static int NOTIFICATION_OFF_HOUR_START = 0;
    public static int NOTIFICATION_OFF_HOUR_END = 7;
    public static String INTERNAL_STORAGE_FOLDER = "/fsdk";
}
