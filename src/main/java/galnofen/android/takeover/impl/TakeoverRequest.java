package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;

/**
 * A request to show the takeover of one feature; a null feature is filled in by the plugin's defaults.
 */
public class TakeoverRequest {

    private final TakeoverEvent takeoverEvent = new TakeoverEvent();
    private final TakeoverCallback callback;
    private String feature;

    public TakeoverRequest(String feature, TakeoverCallback callback) {
        this.feature = feature;
        this.callback = callback;
    }

    public TakeoverCallback getCallback() {
        return callback;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public TakeoverEvent getTakeoverEvent() {
        return takeoverEvent;
    }
}
