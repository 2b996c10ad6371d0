/*
 * Declares a package-private callback that receives one test result string.
 */
package io.seltavex.android.sdk.ads;

interface AdTestListener {
    void onTestResult(String result);
}
