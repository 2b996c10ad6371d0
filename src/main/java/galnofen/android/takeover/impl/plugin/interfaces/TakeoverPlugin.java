package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin that shows a takeover (a full-screen page) for the features it serves.
 */
public interface TakeoverPlugin {

    TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest);

    boolean isAvailable(TakeoverRequest takeoverRequest);

    void loadTakeover(TakeoverRequest takeoverRequest);

    TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest);
}
