/*
 * Shows HTML from its intent in a WebView with JavaScript on. When the intent asks for it, the
 * page gets a "galnofen" object whose invoke calls are routed on the web view's thread as web
 * invokes tagged with this activity's id. The id is registered with HmiCallback from creation
 * until destruction.
 */
package galnofen.android.impl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.UUID;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.method.MethodRouter;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a plugin's takeover page full screen in a web view (EXTRA_HTML, as the plugin's web view
 * configuration says). With method invocation the page's script may call
 * galnofen.invoke(method, paramsJson): the method goes to its handler as a web invoke of this web
 * view, and the answer comes back to the page through HmiCallback.
 */
public class GalnofenWebViewActivity extends Activity {

    public static final String EXTRA_HTML = "galnofen.html";
    public static final String EXTRA_SCROLLABLE = "galnofen.scrollable";
    public static final String EXTRA_METHOD_INVOCATION = "galnofen.methodInvocation";

    private static final Logger LOGGER = new Logger(GalnofenWebViewActivity.class);

    /**
     * Random for each activity instance, so each open page is addressed separately through
     * HmiCallback.
     */
    private final String webViewId = UUID.randomUUID().toString();
    private WebView webView;

    /** What the page's script reaches as "galnofen". */
    public class MethodInvocation {

        @JavascriptInterface
        public void invoke(final String method, final String params) {
            // JavascriptInterface methods run on a background thread, so the routing is posted to
            // the web view's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null params are passed on as null; params that are not a JSON object are
                        // logged and the call is dropped.
                        MethodRouter.routeWebInvoke(method, params != null ? new JSONObject(params) : null, webViewId,
                                GalnofenInternal.getInstance().getMethodHandlerRegistry());
                    } catch (JSONException e) {
                        LOGGER.w(e);
                    }
                }
            });
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        boolean scrollable = getIntent().getBooleanExtra(EXTRA_SCROLLABLE, false);
        webView.setVerticalScrollBarEnabled(scrollable);
        webView.setHorizontalScrollBarEnabled(scrollable);
        if (!scrollable) {
            // Returning true for ACTION_MOVE consumes drags so the page cannot scroll, while taps
            // and other events still reach it.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
        webView.getSettings().setJavaScriptEnabled(true);
        if (getIntent().getBooleanExtra(EXTRA_METHOD_INVOCATION, false)) {
            // Only added when the intent asks for it; otherwise the page has no galnofen object.
            webView.addJavascriptInterface(new MethodInvocation(), "galnofen");
        }
        // Registered before the page loads, so the view is known by the time its script can invoke
        // a method.
        HmiCallback.registerWebView(webViewId, webView);
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_HTML), "text/html", "UTF-8", null);
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity is destroyed, so HmiCallback stops delivering to this
        // web view.
        HmiCallback.unregisterWebView(webViewId);
        super.onDestroy();
    }
}
