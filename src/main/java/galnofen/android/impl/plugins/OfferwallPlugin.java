/*
 * Serves the "offerwall" takeover feature through the inherited webview plugin. Requests without a
 * feature get "offerwall", and only that feature reaches WebviewPlugin's isAvailable and
 * loadTakeover. Any other feature is reported as a TakeoverException on the takeover event and the
 * request callback. Availability needs the device online and the plugin enabled, and the default
 * envars name the "getOfferwall" method.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@ChildSafe
@Plugin(version = "5.7.0", preload = true)
public class OfferwallPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {


    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        // Both conditions are needed: the device is online and the plugin is enabled.
        return new TakeoverAvailability(this.getGalnofenContext().isOnline() && this.isEnabled(), true);
    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return new JSONObject().put("method", "getOfferwall");
    }

    @Override
    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        // Turns on scrollable content and method invocation in the inherited configuration.
        GalnofenWebViewConfiguration config = super.getGalnofenWebviewConfiguration();
        config.getGalnofenViewStyle().setScrollable(true);
        config.setUseMethodInvocation(true);
        return config;
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // Any other feature is refused without consulting the parent.
        if(takeoverRequest.getFeature().equals("offerwall")) {
            return super.isAvailable(takeoverRequest);
        }else{
            return false;
        }
    }

    @Override
    public void loadTakeover(TakeoverRequest request) {
        if(request.getFeature().equals("offerwall")) {
            super.loadTakeover(request);
        }else{
            // The exception is recorded on the event before the failure callback runs, so the
            // callback sees it there.
            TakeoverException exception = ExceptionManager.newException(TakeoverException.class, request.getFeature());
            request.getTakeoverEvent().addException(exception);
            request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
        }
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // Only a missing feature is defaulted; an explicit one is kept.
        if(takeoverRequest.getFeature() == null){
            takeoverRequest.setFeature("offerwall");
        }
        return takeoverRequest;
    }
}
