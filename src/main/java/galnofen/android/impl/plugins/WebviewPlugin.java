/*
 * Shows a takeover as HTML from an API call in GalnofenWebViewActivity. loadTakeover parks the
 * request in a Storage, puts its key in the call's cargo and runs the API method. handleResponse
 * or handleFailure takes the request back out by that key, then either starts the activity with
 * the page or reports failure to the request's callback. Subclasses can change the web view
 * configuration that the activity is started with.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.callback.storage.Key;
import galnofen.android.impl.callback.storage.Storage;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.ui.GalnofenWebViewActivity;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin whose takeover is a page shown full screen in a web view. The page comes from the
 * Galnofen API: the method named by the envar "method" answers {"html": "<page>"} to
 * {"feature": "<feature>"}. A takeover that is unavailable, or whose page does not come, fails
 * with a TakeoverException.
 */
public abstract class WebviewPlugin extends BasePlugin implements ApiHandler {

    private static final Logger LOGGER = new Logger(WebviewPlugin.class);

    /**
     * Holds each pending request between loadTakeover and the API answer; an entry is freed when
     * the answer takes it.
     */
    private final Storage<TakeoverRequest> requests = new Storage<TakeoverRequest>("takeoverRequest");

    /**
     * Nothing to start: the page is asked for on each load.
     */
    @Override
    public void init() {
    }

    /**
     * The page lives in its own activity, so the game's activity resuming changes nothing here.
     */
    public void onResume(Activity activity) {
    }

    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        return new GalnofenWebViewConfiguration();
    }

    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // The request is not consulted: a takeover is available whenever the device is online and
        // the plugin is enabled.
        return this.getGalnofenContext().isOnline() && this.isEnabled();
    }

    public void loadTakeover(TakeoverRequest request) {
        if (!isAvailable(request)) {
            fail(request, "Takeover " + request.getFeature() + " is not available");
            return;
        }
        try {
            JSONObject cargo = new JSONObject();
            // The request's storage key travels in the cargo, which is how the answer finds its
            // request again.
            requests.put(request).bindKeyToCargo(cargo);
            getGalnofenServices().getApiHandlerRegistry().registerApiHandler(this);
            getGalnofenServices().getApiManager().execute(getApiMethod(), new JSONObject().put("feature", request.getFeature()).put("cargo", cargo));
        } catch (Exception e) {
            // A JSON error or a throwing execute is reported through the request's callback
            // instead of being thrown to the caller.
            fail(request, e.toString());
        }
    }

    @Override
    public String getApiMethod() {
        // optString gives an empty string when the envar is absent.
        return getEnvars().optString("method");
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        // Taken before the html check so the stored request is freed even when the page is
        // missing; null means no stored request matched this cargo, so the answer is ignored.
        TakeoverRequest request = takeRequest(payload);
        String html = payload.getApiParams().getParamAsString("html");
        if (request == null) {
            return;
        } else if (html == null) {
            fail(request, "No page for takeover " + request.getFeature());
            return;
        }
        GalnofenWebViewConfiguration config = getGalnofenWebviewConfiguration();
        Context context = getGalnofenContext().getContext();
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that may not be an
        // Activity.
        context.startActivity(new Intent(context, GalnofenWebViewActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(GalnofenWebViewActivity.EXTRA_HTML, html)
                .putExtra(GalnofenWebViewActivity.EXTRA_SCROLLABLE, config.getGalnofenViewStyle().isScrollable())
                .putExtra(GalnofenWebViewActivity.EXTRA_METHOD_INVOCATION, config.isUseMethodInvocation()));
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        TakeoverRequest request = takeRequest(payload);
        if (request != null) {
            // Uses the API error's message when there is one, else a fixed message naming the
            // feature.
            fail(request, payload.getApiError() != null ? payload.getApiError().getMessage() : "No answer for takeover " + request.getFeature());
        }
    }

    private TakeoverRequest takeRequest(ApiPayload payload) {
        try {
            // The key is rebuilt from the cargo and the storage name; a cargo that cannot be read
            // gives null after logging.
            return requests.getAndFreeStorage(new Key(payload.getApiParams().getCargo(), requests.getName()));
        } catch (JSONException e) {
            LOGGER.w(e);
            return null;
        }
    }

    private void fail(TakeoverRequest request, String message) {
        TakeoverException exception = ExceptionManager.newException(TakeoverException.class, message);
        // The exception is recorded on the event before the callback receives that event.
        request.getTakeoverEvent().addException(exception);
        request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
    }
}
