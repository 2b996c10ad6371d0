/*
 * Serves the "moreapps" takeover feature through the inherited webview plugin. setDefaultValues
 * fills in "moreapps" when a request has no feature. isAvailable and loadTakeover defer to
 * WebviewPlugin only for that feature, and loadTakeover reports any other feature as a
 * TakeoverFeatureNotSupportedException on the takeover event and the request callback.
 * Availability needs the device online and the plugin enabled, and the default envars name the
 * "getMoreApps" method.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@ChildSafe
@Plugin(version = "5.7.0", preload = true)
public class MoreappsPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback, SystemPlugin {


    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        // Both conditions are needed: the device is online and the plugin is enabled.
        return new TakeoverAvailability(this.getGalnofenContext().isOnline() && this.isEnabled(), true);
    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return new JSONObject().put("method", "getMoreApps");
    }

    @Override
    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        // Adjusts the inherited configuration by turning on scrollable content and method
        // invocation.
        GalnofenWebViewConfiguration config = super.getGalnofenWebviewConfiguration();
        config.getGalnofenViewStyle().setScrollable(true);
        config.setUseMethodInvocation(true);

        return config;
    }

    @Override
    public void init() {
        //Nothing to do
    }


    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // Any other feature is refused without consulting the parent.
        if(takeoverRequest.getFeature().equals("moreapps")) {
            return super.isAvailable(takeoverRequest);
        }else{
            return false;
        }
    }

    @Override
    public void loadTakeover(TakeoverRequest request) {
        if(request.getFeature().equals("moreapps")) {
            super.loadTakeover(request);
        }else{
            // The exception is added to the event first, so the event already carries it when the
            // failure callback runs.
            TakeoverException exception = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, request.getFeature());
            request.getTakeoverEvent().addException(exception);
            request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
        }
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // Only a missing feature is defaulted; an explicit one is kept as is.
        if(takeoverRequest.getFeature() == null){
            takeoverRequest.setFeature("moreapps");
        }
        return takeoverRequest;
    }
}
