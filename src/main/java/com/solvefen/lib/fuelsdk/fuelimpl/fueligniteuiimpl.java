package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;

import com.solvefen.lib.fuelsdk.fuelorientationtype;

/**
 * A product with no engine. Its lifecycle callbacks and setOrientation do nothing.
 */
public class fueligniteuiimpl implements fuelproduct {
    /**
     * Product overrides.
     */

    // pause support callback
    @Override
    public void onPause(Activity activity) {
        // empty
    }

    // resume support callback
    @Override
    public void onResume(Activity activity) {
        // empty
    }

    /**
     * IgniteUI public interface.
     */
    public void setOrientation(fuelorientationtype orientation) {

    }

    /**
     * Registers synchronously on the calling thread, unlike the other products, which register
     * from the UI thread.
     */
    public fueligniteuiimpl() {
        // register product
        fuelimpl.registerProduct(this);
    }

    /**
     * Product abstracts.
     */

    // gets product name
    @Override
    public String getProductName() {
        return "igniteui";
    }

    // gets product version
    @Override
    public String getProductVersion() {
        return "0.0";
    }
}
