/*
 * Contract for products registered with fuelimpl, whose lifecycle hooks call onPause and onResume
 * on each one.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;

public interface fuelproduct {
    public String getProductName();
    public String getProductVersion();
    public void onPause(Activity activity);
    public void onResume(Activity activity);
}
