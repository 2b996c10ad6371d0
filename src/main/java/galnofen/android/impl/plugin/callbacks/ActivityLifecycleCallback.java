package galnofen.android.impl.plugin.callbacks;

import android.app.Activity;

/**
 * Taken by a plugin that follows the activity the game runs in.
 */
public interface ActivityLifecycleCallback {

    void onResume(Activity activity);
}
