/*
 * Gives the activation, scanner and login screens one static entry point to SDK state: the current
 * user, login status, app identity and the code activation flow. It keeps no state of its own, so
 * each getter reports what SeltavexSdk holds at the moment of the call, and each setter changes
 * that shared state for every other caller.
 */
package io.seltavex.android.sdk.content;

import android.app.Activity;
import android.app.Application;

import io.seltavex.android.sdk.app.CodeActivationActivity;
import io.seltavex.android.sdk.app.CodeScannerActivity;

/**
 * Forwards each call unchanged to SeltavexSdk or SeltavexResult, so classes outside this
 * package, such as the sdk.app activities, can reach them.
 */
public final class SeltavexSdkInter {

    /**
     * Returns whatever int SeltavexSdk produces; requestCode is passed through unchanged.
     */
    public static int checkLocationPermissionForActivation(Activity activity, int requestCode) {
        return SeltavexSdk.checkLocationPermissionForActivation(activity, requestCode);
    }

    /**
     * theCode must be non-null, since the factory reads its resultAction first.
     */
    public static SeltavexResult createResultFromCode(SeltavexCode theCode) {
        return SeltavexResult.createResultFromCode(theCode);
    }

    /**
     * Passes the flag straight to SeltavexSdk, which decides what finishing means.
     */
    public static void finishActivateCode(boolean activatingFinished) {
        SeltavexSdk.finishActivateCode(activatingFinished);
    }

    public static String getAppLabel() {
        return SeltavexSdk.getAppLabel();
    }

    public static String getAppPackageName() {
        return SeltavexSdk.getAppPackageName();
    }

    public static Application getApplication() {
        return SeltavexSdk.getApplication();
    }

    /**
     * Reads the same user that setCurrentUser writes, so a value set through either class is seen
     * through both.
     */
    public static SeltavexUser getCurrentUser() {
        return SeltavexSdk.getCurrentUser();
    }

    public static String getPcoAppId() {
        return SeltavexSdk.getPcoAppId();
    }

    public static String getPcoAppLink() {
        return SeltavexSdk.getPcoAppLink();
    }

    public static void handleQRCodeScanner(CodeScannerActivity activity) {
        SeltavexSdk.handleQRCodeScanner(activity);
    }

    public static boolean isCentralProviderAvailable() {
        return SeltavexSdk.isCentralProviderAvailable();
    }

    public static boolean isLogin() {
        return SeltavexSdk.isLogin();
    }

    /**
     * isResponseErrorAboutUserOrToken is protected on SeltavexResult, so this is how code outside
     * the package calls it. A null result throws NullPointerException.
     */
    public static boolean isResponseErrorAboutUserOrToken(SeltavexResult result) {
        return result.isResponseErrorAboutUserOrToken();
    }

    public static void loginUser() {
        SeltavexSdk.loginUser();
    }

    public static void logoutUser() {
        SeltavexSdk.logoutUser();
    }

    public static boolean retryActivateCode() {
        return SeltavexSdk.retryActivateCode();
    }

    public static void setActivateCallback(ActivateCallback theCallback) {
        SeltavexSdk.setActivateCallback(theCallback);
    }

    /**
     * Stores the activity in SeltavexSdk, so the reference is held by shared static state rather
     * than here.
     */
    public static void setActivityToFinishAfterSendCode(CodeActivationActivity activity) {
        SeltavexSdk.setActivityToFinishAfterSendCode(activity);
    }

    public static void setCurrentUser(SeltavexUser user) {
        SeltavexSdk.setCurrentUser(user);
    }

    public static boolean shouldFinishImmediatelyIfSucceeded() {
        return SeltavexSdk.shouldFinishImmediatelyIfSucceeded();
    }

    public static boolean shouldPromptLogin() {
        return SeltavexSdk.shouldPromptLogin();
    }

    public static void updateUser() {
        SeltavexSdk.updateUser();
    }

}
