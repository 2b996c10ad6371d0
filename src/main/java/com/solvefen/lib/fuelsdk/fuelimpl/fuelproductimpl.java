/*
 * Runs a product's script engine inside a hidden WebView and drives it through a JS connector, in
 * two stages tracked by paired flags: the script is fetched and loaded
 * (engineLoading/engineLoaded), then initialized for the stored user (engineReadying/engineReady).
 * initProduct creates the WebView and starts prepForExecution, which retries both stages every 200
 * ms. Once the page loads, newUserTestAndReset sends InitEngine, and the connector's onEngineReady
 * callback marks the engine ready and records the user. execProductMethod, updateProduct and
 * respondToRequest each serialize their arguments to a JSON array string and post the call to the
 * UI thread.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class fuelproductimpl implements fuelproduct {

    /**
     * engineLoading is true while the script is being fetched or the page is loading; engineLoaded
     * is set only by onPageFinished and cleared on load errors.
     */
    private boolean engineLoaded;
    private boolean engineLoading;
    /**
     * engineReadying is true from sending InitEngine until onEngineReady arrives, which keeps a
     * second InitEngine from being sent in the meantime.
     */
    private boolean engineReady;
    private boolean engineReadying;

    private WebView jsEngine;
    private fuelwebjsconnector mWebViewConnector;
    private fuelwebjsconnector.fuelwebjsconnectorhandler mWebViewConnectorHandler;

    /**
     * Counts failed preparation attempts; initProduct resets it to 0 before the first attempt.
     */
    private int prepCount;
    /**
     * The user the engine was last successfully initialized for; null means the engine must be
     * initialized again before use.
     */
    private String userID = null;

    /**
     * Must run on the UI thread, so every caller posts it through runOnUiThread; null params
     * selects the connector call that takes only the method name.
     */
    private void execProductMethodOnMainThread(final String method, final String paramsAsString) {

        if (paramsAsString != null) {
            mWebViewConnector.execMethod(method, paramsAsString);
        } else {
            mWebViewConnector.execMethod(method);
        }
    }

    /**
     * Sends the config as a one-element JSON array to the script's InitEngine; true means only
     * that the call was posted, since success comes later through onEngineReady.
     */
    private boolean initEngine(final Map<String, Object> initConfig) {

        if (!engineLoaded) {
            return false;
        }

        List<Object> engineParams = new ArrayList<>();
        engineParams.add(initConfig);

        String paramsSting = null;
        try {
            paramsSting = fueljsonhelper.sharedInstance().toJSONArray(engineParams).toString();
        } catch (JSONException exception) {
            Log.e("Fuel Engine", "InitEngine Fail, exception = " + exception.getMessage());
            Map<String, Object> exceptionOptions = new HashMap<>();
            exceptionOptions.put("method", "initEngine");
            exceptionOptions.put("param", initConfig);
            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Exception", exception.getMessage(), exceptionOptions);
            // Returning false lets newUser clear engineReadying so a later check can try again.
            return false;
        }

        final String paramsAsString = paramsSting;

        fuelimpl.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                execProductMethodOnMainThread("InitEngine", paramsAsString);
            }
        });

        return true;
    }

    /**
     * A new page loses any earlier initialization, so userID and engineReady are cleared before
     * loading; the client is installed first so the load callbacks reach it.
     */
    private void loadEngineCode(String jsCode) {

        userID = null;
        engineReady = false;

        jsEngine.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                engineLoading = false;
                engineLoaded = true;

                // Starts user initialization as soon as the script is loaded, without waiting for
                // the next prepForExecution retry.
                newUserTestAndReset();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Clearing both flags makes the next newEngineTestAndReset fetch the script again.
                engineLoading = false;
                engineLoaded = false;
                Log.d("FuelEngine","Error loading JS " + description);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                engineLoading = false;
                engineLoaded = false;
                Log.d("FuelEngine","Error loading JS " + rerr.getDescription());
            }
        });

        // The fetched script is embedded inline in an otherwise empty page.
        String engineHtmlString = "<html><head>" +
                "<script>" +
                jsCode +
                "</script>" +
                "</head><body></body></html>";

        jsEngine.loadDataWithBaseURL(null, engineHtmlString, "text/html", "utf-8", null);
    }

    /**
     * Returns whether the script is loaded and, when it is neither loaded nor loading, starts the
     * fetch as a side effect; the first call therefore returns false because loading finishes
     * later.
     */
    private boolean newEngineTestAndReset() {

        if (engineLoaded || engineLoading) {
            return engineLoaded;
        }

        engineLoading = true;

        fuelwebproxy.fuelwebproxyhandler handler = new fuelwebproxy.fuelwebproxyhandler() {
            @Override
            public void onHandled(Map<String, Object> responseInfo) {

                boolean success = false;

                if (responseInfo != null) {
                    String jsCode = (String) responseInfo.get("result");
                    if (jsCode != null) {

                        loadEngineCode(jsCode);
                        success = true;
                    }
                }

                // A missing response or result clears engineLoading so the next check refetches.
                if (!success) {
                    engineLoading = false;
                }
            }
        };

        String url = getEngineUrl();
        Map<String, Object> options = new HashMap<>();
        options.put("cacheRespond", true);
        options.put("cacheRespondTime", 100);
        options.put("fetchRespond", false);
        options.put("fetchStore", true);

        fuelwebproxy.sharedInstance().optimizedRequest("GET", url, null, options, handler);

        return engineLoaded;
    }

    /**
     * If there is no config or InitEngine can't be posted, both the readying flag and userID are
     * cleared, so the next newUserTestAndReset starts over.
     */
    private void newUser(final String uuid) {

        engineReady = false;
        Map<String, Object> config = getUserInitConfig(uuid);

        if (config == null || !initEngine(config)) {
            engineReadying = false;
            userID = null;
        }
    }

    /**
     * Returns whether the engine is ready for the stored user. If the stored ID equals userID, the
     * engine is marked ready at once; otherwise InitEngine is started and false is returned.
     * Example: stored "A", userID null gives readying true, a false result, and ready only after
     * onEngineReady.
     */
    private boolean newUserTestAndReset() {

        if (!engineLoaded || engineReady || engineReadying) {
            return engineReady;
        }

        Bundle userDetails = fuelstorage.sharedInstance().loadUserDetails();
        // No stored user details or user ID leaves the engine not ready, and prepForExecution
        // keeps retrying.
        if (userDetails == null) {
            return false;
        }

        String uuid = userDetails.getString("userID");
        if (uuid == null) {
            return false;
        }

        if (!uuid.equals(userID)) {
            engineReadying = true;
            newUser(uuid);
        } else {
            engineReady = true;
        }

        return engineReady;
    }

    /**
     * Retries every 200 ms until both stages succeed; counting the first call, there are at most
     * 21 attempts, since the retry made when prepCount reaches 20 is the last one scheduled.
     */
    private void prepForExecution() {

        // The || short-circuits, so the user check runs only once the engine is loaded.
        if (!newEngineTestAndReset() || !newUserTestAndReset()) {

            prepCount += 1;

            if (prepCount <= 20) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepForExecution();
                    }
                }, 200);
            }
        }
    }

    /**
     * Passes the request uuid and the response as a two-element array to the script's
     * RespondToRequest; it needs only the loaded script, not user readiness.
     */
    private boolean respondToRequest(final String uuid, final Map<String, Object> responseInfo) {

        if (!engineLoaded) {
            return false;
        }

        List<Object> engineParams = new ArrayList<>();
        engineParams.add(uuid);
        engineParams.add(responseInfo);

        String paramsSting = null;
        try {
            paramsSting = fueljsonhelper.sharedInstance().toJSONArray(engineParams).toString();
        } catch (JSONException exception) {
            Log.e("Fuel Engine", "RespondToRequest Fail, exception = " + exception.getMessage());
            Map<String, Object> exceptionOptions = new HashMap<>();
            exceptionOptions.put("method", "respondToRequest");
            exceptionOptions.put("param", responseInfo);
            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Exception", exception.getMessage(), exceptionOptions);
            return false;
        }

        final String paramsAsString = paramsSting;

        fuelimpl.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                execProductMethodOnMainThread("RespondToRequest", paramsAsString);
            }
        });

        return true;
    }

    /**
     * Subclass hooks: the script URL, the per-user InitEngine config (null aborts initialization),
     * a callback after successful readiness, a sink for exported data, and the UpdateEngine
     * config. The boolean results of onEngineLoaded and exportProductData are ignored here.
     */
    abstract String getEngineUrl();

    abstract Map<String, Object> getUserInitConfig(String uuid);
    abstract boolean onEngineLoaded();

    abstract boolean exportProductData(final String key, final Map<String, Object> productData);
    abstract Map<String, Object> getUserUpdateConfig();

    protected String getUserID() {
        return userID;
    }

    /**
     * Returns false and starts any missing load or initialization when the engine isn't ready for
     * the user, so callers may need to retry; null params sends the method with no arguments.
     */
    protected boolean execProductMethod(final String method, final List<Object> params) {

        if (jsEngine == null || method == null) {
            return false;
        }

        if (!newEngineTestAndReset() || !newUserTestAndReset()) {
            return false;
        }

        String paramsSting = null;
        if (params != null) {
            try {
                paramsSting = fueljsonhelper.sharedInstance().toJSONArray(params).toString();
            } catch (JSONException exception) {
                Log.e("FuelEngine", "execMethodOnMainThread Fail, exception = " + exception.getMessage());
                Map<String, Object> exceptionOptions = new HashMap<>();
                exceptionOptions.put("method", "execMethodOnMainThread");
                exceptionOptions.put("subMethod", method);
                fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Exception", exception.getMessage(), exceptionOptions);
                return false;
            }
        }

        final String paramsAsString = paramsSting;

        fuelimpl.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                execProductMethodOnMainThread(method, paramsAsString);
            }
        });

        return true;
    }

    /**
     * Resets all state, builds the connector callbacks, creates the WebView and starts
     * preparation; no other method creates the WebView, so this must run before execProductMethod
     * can succeed.
     */
    protected void initProduct() {

        engineLoaded = false;
        engineLoading = false;
        engineReady = false;
        engineReadying = false;
        userID = null;

        mWebViewConnectorHandler = new fuelwebjsconnector.fuelwebjsconnectorhandler() {
            @Override
            public void onDataExported(String key, Map<String, Object> productData) {

                exportProductData(key, productData);
            }

            @Override
            public String requestProductName() {

                return getProductName();
            }

            @Override
            public void onEngineReady(String statusString) {

                // Cleared before parsing, so a failure also allows a fresh InitEngine on the next
                // check.
                engineReadying = false;

                try {
                    JSONObject statusObject = fueljsonhelper.sharedInstance().parseJSONObject(statusString);
                    if (statusObject.getBoolean("success")) {
                        engineReady = true;
                        // The uuid is recorded as userID so later checks can compare it with the
                        // stored user and skip initializing again.
                        String uuid = statusObject.optString("uuid");
                        userID = uuid;

                        onEngineLoaded();
                    } else {
                        userID = null;
                    }
                } catch (JSONException exception) {
                    userID = null;
                    Map<String, Object> exceptionOptions = new HashMap<>();
                    exceptionOptions.put("method", "OnEngineReady");
                    exceptionOptions.put("param", "statusString");
                    fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Exception", exception.getMessage(), exceptionOptions);
                }
            }

            @Override
            public void onRequestHandled(String uuid, Map<String, Object> responseInfo) {

                respondToRequest(uuid, responseInfo);
            }
        };

        jsEngine = new WebView(fuelimpl.getActivity());
        if (jsEngine != null) {
            // The view only hosts the script and is never drawn.
            jsEngine.setWillNotDraw(true);

            WebSettings webSettings = jsEngine.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            mWebViewConnector = new fuelwebjsconnector(jsEngine, mWebViewConnectorHandler);
            prepCount = 0;
            prepForExecution();
        }
    }

    /**
     * Clearing engineReady forces the stored user ID to be compared again; if it changed,
     * InitEngine is sent for the new user.
     */
    protected void testForNewUser() {

        engineReady = false;
        newUserTestAndReset();
    }

    /**
     * Sends getUserUpdateConfig as a one-element array to UpdateEngine; it needs only the loaded
     * script, not user readiness.
     */
    protected boolean updateProduct() {

        if (!engineLoaded) {
            return false;
        }

        List<Object> engineParams = new ArrayList<>();
        Map<String, Object> config = getUserUpdateConfig();
        engineParams.add(config);

        String paramsSting = null;
        try {
            paramsSting = fueljsonhelper.sharedInstance().toJSONArray(engineParams).toString();
        } catch (JSONException exception) {
            Log.e("Fuel Engine", "UpdateEngine Fail, exception = " + exception.getMessage());
            Map<String, Object> exceptionOptions = new HashMap<>();
            exceptionOptions.put("method", "updateEngine");
            exceptionOptions.put("param", config);
            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Exception", exception.getMessage(), exceptionOptions);
            return false;
        }

        final String paramsAsString = paramsSting;

        fuelimpl.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                execProductMethodOnMainThread("UpdateEngine", paramsAsString);
            }
        });

        return true;
    }
};
