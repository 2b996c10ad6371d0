/*
 * Stand-in for the ad-banner hook that the launcher calls before its base activity is created. The ad service is
 * not here; the hook does nothing visible.
 */
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
    public static void lenovo(Activity activity) {
    }
}
