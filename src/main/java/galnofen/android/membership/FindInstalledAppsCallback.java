package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.App;
import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Told the outcome of find installed apps: exception is null on success.
 * next is the command for the following page, or null on the last page.
 */
public interface FindInstalledAppsCallback extends Callback {
    void onFindInstalledApps(ArrayList<App> apps, FindInstalledAppsCommand next, CallbackContext callbackContext, GalnofenException exception);
}
