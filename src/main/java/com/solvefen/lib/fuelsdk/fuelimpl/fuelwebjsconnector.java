package com.solvefen.lib.fuelsdk.fuelimpl;

import android.webkit.WebView;

import java.util.Map;

/**
 * Joins a product's engine WebView to the host: host calls run the engine's global functions, and
 * the engine's calls reach the product through the handler.
 */
public class fuelwebjsconnector {

    /** What the engine hands back to its product. */
    public interface fuelwebjsconnectorhandler {
        void onDataExported(String key, Map<String, Object> data);

        String requestProductName();

        void onEngineReady(String statusJson);

        void onRequestHandled(String uuid, Map<String, Object> responseInfo);
    }

    private final WebView mWebView;
    private final fuelwebjsconnectorhandler mHandler;

    public fuelwebjsconnector(WebView webView, fuelwebjsconnectorhandler handler) {
        mWebView = webView;
        mHandler = handler;
    }

    public void execMethod(String method) {
        execMethod(method, "[]");
    }

    /** Runs on the UI thread; params is a JSON array of the function's arguments. */
    public void execMethod(String method, String paramsJsonArray) {
        mWebView.evaluateJavascript(method + ".apply(null, " + paramsJsonArray + ");", null);
    }
}
