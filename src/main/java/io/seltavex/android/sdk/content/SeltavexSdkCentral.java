/*
 * Holds fixed switches and the intent action and extra key strings for login and logout exchanges
 * with a central app. Every member is a public static final constant, so the compiler inlines
 * these values into code that reads them.
 */
package io.seltavex.android.sdk.content;

public class SeltavexSdkCentral {

    public static final boolean CENTRAL_HANDLE_USER = false;
    public static final boolean ENABLE_INPUT_CODE = true;
    public static final String INTENT_ACTION_CENTRAL_LOGIN = "powercorelogin.io.seltavex.centralapp";
    public static final String INTENT_ACTION_CENTRAL_LOGOUT = "powercorelogout.io.seltavex.centralapp";
    public static final String INTENT_EXTRA_KEY_APPPACKAGE = "io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_APPPACKAGE";
    public static final String INTENT_EXTRA_KEY_APPTITLE = "io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_APPTITLE";
    public static final String INTENT_EXTRA_KEY_CALLBACKACTION = "io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_CALLBACKACTION";
    public static final String INTENT_EXTRA_KEY_LOGINRESULT = "io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_LOGINRESULT";
    public static final String INTENT_EXTRA_KEY_LOGOUTRESULT = "io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_LOGOUTRESULT";

    public static final boolean CENTRAL_MODE = false;

}
