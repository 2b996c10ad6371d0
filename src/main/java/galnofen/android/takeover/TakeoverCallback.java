/*
 * Callback told when a takeover fails, with the event and exception.
 */
package galnofen.android.takeover;

import galnofen.android.Callback;

public interface TakeoverCallback extends Callback {

    void onFailTakeover(TakeoverEvent event, TakeoverException exception);
}
