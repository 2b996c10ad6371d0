/*
 * Bridges a script running in a WebView and native code in both directions. Outbound, execMethod
 * evaluates a call to a named global function, optionally spreading a JSON array as its arguments.
 * Inbound, each @JavascriptInterface method captures its string arguments and posts a Runnable to
 * the main looper. That Runnable parses any JSON through fueljsonhelper and forwards to the
 * handler, fuelwebproxy, fuelresponder, fuelanalytics or fuelstorage. A JSON error becomes a "Fuel
 * Exception" error event naming the bridge method instead of going back to the script.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.turbomanage.httpclient.ParameterMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a product's engine script to the host. The host runs the engine's global functions with
 * execMethod; the script calls the host through the object this connector adds to the WebView as
 * "fuelhost" (every argument a string, JSON for data):
 * engineReady(status), exportData(key, data), request(uuid, method, url, params, options) answered
 * through the handler by uuid, respond(action, data), sendAnalytics(name, data),
 * sendErrorAnalytics(name, message, data), sendWarningAnalytics(name, message, data) and
 * storeLocalNotifications(priority, list). Script calls arrive off the UI thread and are handled on it.
 */
public class fuelwebjsconnector {

    public interface fuelwebjsconnectorhandler {
        void onDataExported(String key, Map<String, Object> data);

        String requestProductName();

        void onEngineReady(String statusString);

        void onRequestHandled(String uuid, Map<String, Object> responseInfo);
    }

    private final WebView mWebView;
    private final fuelwebjsconnectorhandler mHandler;
    /**
     * Bound to the main looper so every bridge callback reaches the handler and the SDK singletons
     * on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public fuelwebjsconnector(WebView webView, fuelwebjsconnectorhandler handler) {
        mWebView = webView;
        mHandler = handler;
        // Registered in the constructor; as with any WebView interface, the fuelhost name is seen
        // by pages loaded after registration.
        mWebView.addJavascriptInterface(this, "fuelhost");
    }

    public void execMethod(String method) {
        // Example: execMethod("start") evaluates start(); the result callback is null, so any
        // return value is dropped.
        mWebView.evaluateJavascript(method + "();", null);
    }

    public void execMethod(String method, String paramsJsonArray) {
        // Example: execMethod("run", "[1,\"a\"]") evaluates run.apply(null, [1,"a"]);, so the
        // second argument must be a JSON array literal.
        mWebView.evaluateJavascript(method + ".apply(null, " + paramsJsonArray + ");", null);
    }

    private void onMainThread(Runnable runnable) {
        // post only queues, so a call from the script's thread returns at once and the work runs
        // later on the UI thread in arrival order.
        mMainHandler.post(runnable);
    }

    /**
     * Null, empty or malformed text gives null rather than an exception; only the Map conversion
     * can throw.
     */
    private static Map<String, Object> toMap(String json) throws JSONException {
        JSONObject object = fueljsonhelper.sharedInstance().parseJSONObject(json);
        return object == null ? null : fueljsonhelper.sharedInstance().toMap(object);
    }

    private static void sendError(String method, Exception exception) {
        // The error event carries the exception message and, under "method", the name of the
        // failing bridge method.
        Map<String, Object> exceptionOptions = new HashMap<String, Object>();
        exceptionOptions.put("method", method);
        fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Exception", exception.getMessage(), exceptionOptions);
    }

    @JavascriptInterface
    public void engineReady(final String status) {
        onMainThread(new Runnable() {
            public void run() {
                mHandler.onEngineReady(status);
            }
        });
    }

    @JavascriptInterface
    public void exportData(final String key, final String data) {
        onMainThread(new Runnable() {
            public void run() {
                try {
                    mHandler.onDataExported(key, toMap(data));
                } catch (JSONException exception) {
                    sendError("exportData", exception);
                }
            }
        });
    }

    @JavascriptInterface
    public void request(final String uuid, final String method, final String url, final String params, final String options) {
        onMainThread(new Runnable() {
            public void run() {
                try {
                    ParameterMap parameterMap = new ParameterMap();
                    // Each parameter value is flattened with String.valueOf, so a nested object
                    // arrives as Map.toString text and JSON null as "null".
                    Map<String, Object> paramsMap = toMap(params);
                    if (paramsMap != null) {
                        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                            parameterMap.add(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    // The uuid is captured so the asynchronous reply can be matched to its request
                    // when the handler receives it.
                    fuelwebproxy.sharedInstance().request(method, url, parameterMap, toMap(options), new fuelwebproxy.fuelwebproxyhandler() {
                        @Override
                        public void onHandled(Map<String, Object> result) {
                            mHandler.onRequestHandled(uuid, result);
                        }
                    });
                } catch (JSONException exception) {
                    sendError("request", exception);
                }
            }
        });
    }

    @JavascriptInterface
    public void respond(final String action, final String data) {
        onMainThread(new Runnable() {
            public void run() {
                try {
                    // data goes from JSON to Map to Bundle; null or malformed data reaches
                    // fuelutil.toBundle as a null Map.
                    fuelresponder.sharedInstance().respond(action, fuelutil.sharedInstance().toBundle(toMap(data)));
                } catch (JSONException exception) {
                    sendError("respond", exception);
                }
            }
        });
    }

    @JavascriptInterface
    public void sendAnalytics(final String name, final String data) {
        onMainThread(new Runnable() {
            public void run() {
                try {
                    fuelanalytics.sharedInstance().sendAnalytics(name, toMap(data));
                } catch (JSONException exception) {
                    sendError("sendAnalytics", exception);
                }
            }
        });
    }

    @JavascriptInterface
    public void sendErrorAnalytics(final String name, final String message, final String data) {
        onMainThread(new Runnable() {
            public void run() {
                try {
                    fuelanalytics.sharedInstance().sendErrorAnalytics(name, message, toMap(data));
                } catch (JSONException exception) {
                    sendError("sendErrorAnalytics", exception);
                }
            }
        });
    }

    @JavascriptInterface
    public void sendWarningAnalytics(final String name, final String message, final String data) {
        onMainThread(new Runnable() {
            public void run() {
                try {
                    fuelanalytics.sharedInstance().sendWarningAnalytics(name, message, toMap(data));
                } catch (JSONException exception) {
                    sendError("sendWarningAnalytics", exception);
                }
            }
        });
    }

    @JavascriptInterface
    public void storeLocalNotifications(final String priority, final String list) {
        onMainThread(new Runnable() {
            public void run() {
                try {
                    // A null list hands null to storage; a malformed one makes parseJSONArray
                    // return null, which toList rejects with a JSONException reported like other
                    // bridge errors.
                    List<Object> notifications = list == null ? null
                            : fueljsonhelper.sharedInstance().toList(fueljsonhelper.sharedInstance().parseJSONArray(list), false);
                    // The product name is asked from the handler at call time, so notifications
                    // are stored under the current product.
                    fuelstorage.sharedInstance().storeLocalNotifications(mHandler.requestProductName(), priority, notifications);
                } catch (JSONException exception) {
                    sendError("storeLocalNotifications", exception);
                }
            }
        });
    }
}
