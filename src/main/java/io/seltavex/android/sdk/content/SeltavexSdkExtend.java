/*
 * Holds a fixed mode flag and three mutable static settings that start null or false.
 */
package io.seltavex.android.sdk.content;

public class SeltavexSdkExtend {

    public static final boolean EXTEND_MODE = false;

    public static String defaultServer = null;
    public static String defaultServerApiVersion = null;
    public static boolean showOtherAppButton = false;

}
