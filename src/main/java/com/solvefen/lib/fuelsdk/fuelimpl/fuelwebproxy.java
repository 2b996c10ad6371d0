/*
 * Sends HTTP requests to a game backend through one shared instance, adds authentication
 * parameters, and can answer from an in-memory cache of earlier successful results that is loaded
 * from storage and written back to it. Callers use optimizedRequest or request; request moves the
 * work to the UI thread, where requestOnMainThread reads the option flags cacheRespond,
 * cacheRespondTime, fetchRespond and fetchStore, schedules a delayed answer from the cache and/or
 * issues the HTTP call. The HTTP callback turns status codes, empty bodies, parse failures and
 * server errors into result maps holding success, type and reason. It reports failures to
 * analytics and to the server monitor, stores successful results when asked, and on an
 * INVALID_TOKEN error code renews the token and reruns the original request. The cache lives in
 * lastResultCache, keyed by URL plus sorted parameters, and reaches storage when cleanCache drops
 * stale entries or when flushCache is called.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the constructor is private and sharedInstance creates the only instance on first use,
 * so every caller shares one cache and one app version string.
 */
public class fuelwebproxy {
    /**
     * Read once in the constructor and sent with every authenticated request as authappversion.
     */
    private String appVersion;
    /**
     * Maps a cache key from cacheKey to a map holding "result" (the parsed response map) and
     * "timestamp" (seconds since the epoch as a double). The constructor always assigns it, on
     * every path, so it is non-null afterwards.
     */
    Map<String, Object> lastResultCache;
    /**
     * Lazily set by sharedInstance; stays null until the first call.
     */
    private static fuelwebproxy sInstance = null;

    /**
     * Callback for every request path; onHandled has an empty default body so subclasses override
     * it. Result maps carry a Boolean "success" and, on failure, "type" and "reason" strings.
     */
    public abstract static class fuelwebproxyhandler {
        public void onHandled(Map<String, Object> result) {
        }
    }

    /**
     * Restores the persisted cache and prunes it before any request can read it. Empty storage or
     * unparsable JSON both start with an empty map, so a corrupted cache costs only cached
     * answers, not the proxy.
     */
    private fuelwebproxy() {
        String cacheContents = fuelstorage.sharedInstance().loadWebProxyCache();
        if (!TextUtils.isEmpty(cacheContents)) {
            try {
                // Parsing and the map conversion can both throw JSONException; either case falls
                // to the empty-map branch below.
                JSONObject cacheDict = fueljsonhelper.sharedInstance().parseJSONObject(cacheContents);
                Map<String, Object> cacheMap = fueljsonhelper.sharedInstance().toMap(cacheDict);
                // Drop cached entries older than 90 days
                lastResultCache = cleanCache(cacheMap, 7776000);
            } catch (JSONException e) {
                lastResultCache = new HashMap<String, Object>();
            }
        } else {
            lastResultCache = new HashMap<String, Object>();
        }

        // Needs the activity from fuelimpl to be available, so the first sharedInstance call must
        // come after that is set.
        appVersion = fuelutil.sharedInstance().getApplicationVersionNumber(fuelimpl.getActivity());
    }

    /**
     * Adds six fixed authentication fields to the outgoing parameters. requestOnMainThread calls
     * it only when both the user ID and the token are non-empty, and only on its own copy of the
     * caller's parameters.
     */
    private void addAuthentication(ParameterMap params, String userID, String userToken) {
        params.add("authuser", userID);
        params.add("authtoken", userToken);
        params.add("authgame", fuelimpl.globalFuelCore().gameID());
        params.add("authplatform", "Android");
        params.add("authappversion", this.appVersion);
        params.add("authsdkversion", fuelconstants.CLIENT_VERSION);
    }

    /**
     * Wraps a successful result with the current time in seconds, with a fractional part; for
     * example, 1,700,000,000,500 ms becomes 1700000000.5, which cleanCache later compares against
     * its cutoff.
     */
    private void cacheResult(final String urlString, final ParameterMap requestParams, final Map<String,Object> result) {
        final double timestamp = System.currentTimeMillis() / 1000.0;
        Map<String,Object> mapToCache = new HashMap<String,Object>();
        mapToCache.put("result", result);
        mapToCache.put("timestamp", timestamp);
        // Entries are keyed by the URL string and the request parameters, so requests to one URL
        // with different parameters keep separate entries. Only memory changes here; flushCache
        // writes it to storage.
        lastResultCache.put(cacheKey(urlString, requestParams), mapToCache);
    }

    /**
     * Builds the cache key. Copying into a TreeMap sorts parameters by name, so insertion order
     * doesn't change the key: URL "u" with b=2 then a=1 gives "u?{a=1, b=2}", the same as a=1 then
     * b=2. Null or empty parameters give the bare URL.
     */
    private String cacheKey(final String urlString, final ParameterMap requestParams) {
        if (requestParams == null || requestParams.isEmpty()) {
            return urlString;
        }
        return urlString + "?" + new TreeMap<String,String>(requestParams).toString();
    }

    /**
     * Only delegates; the HTTP callback posts it to the UI thread with runOnUiThread, so cache
     * writes happen on that thread.
     */
    private void cacheResultOnMainThread(final String urlString, final ParameterMap requestParams, final Map<String,Object> result) {
        cacheResult(urlString, requestParams, result);
    }

    /**
     * Keeps only entries whose timestamp is later than now minus timeoutSeconds. For example, with
     * now at 10,000,000 s and a timeout of 7,776,000, the cutoff is 2,224,000, so an entry stamped
     * 2,000,000 is dropped and one stamped 3,000,000 is kept. Null values and entries without a
     * timestamp are dropped too. Every value must be a Map, or the cast below throws.
     */
    private Map<String, Object> cleanCache(Map<String,Object> inCache, int timeoutSeconds) {
        double timestamp = (System.currentTimeMillis() / 1000.0) - timeoutSeconds;
        Map<String,Object> cache = new HashMap<String,Object>();
        for (Map.Entry<String,Object> entry : inCache.entrySet()) {
            Map<String,Object> mapObj = (Map<String,Object>)entry.getValue();
            if (mapObj != null) {
                Object timeObj = mapObj.get("timestamp");
                if (timeObj != null) {
                    double timestampObj = 0;
                    // The stored timestamp may come back from JSON as Double, Integer or Long. Any
                    // other type leaves it at 0, which is below the cutoff, so the entry is
                    // dropped.
                    if (timeObj instanceof Double) {
                        timestampObj = ((Double)timeObj).doubleValue();
                    } else if (timeObj instanceof Integer) {
                        timestampObj = ((Integer)timeObj).intValue();
                    } else if (timeObj instanceof Long) {
                        timestampObj = ((Long)timeObj).longValue();
                    }
                    if (timestampObj > timestamp) {
                        cache.put(entry.getKey(), mapObj);
                    }
                }
            }
        }
        // Comparing sizes detects removals, so an unchanged cache causes no storage write.
        if (cache.size() != inCache.size()) {
            // Some items were cleaned out, so store the cleaned cache
            try {
                JSONObject cacheJSON = fueljsonhelper.sharedInstance().toJSONObject(cache);
                fuelstorage.sharedInstance().storeWebProxyCache(cacheJSON.toString());
            } catch (JSONException e) {
                Log.d("FuelWebProxy", "Could not cache");
            }
        }
        return cache;
    }

    /**
     * Gets a fresh token and then reruns the original request. It reads fetchRespond (default
     * true) and fetchStore (default false) from the original options. It POSTs gid, secret, pid
     * and oldToken to the renewal URL. On success it stores the new token and calls request again;
     * every failure answers requestHandler only when fetchRespond is set.
     */
    private void requestTokenRenewal(final String method, final String urlString, final ParameterMap requestParams,final Map<String, Object> requestOptions,
                                     final fuelwebproxyhandler requestHandler) {
        boolean fetchRespond = true;
        boolean fetchStore = false;
        if (requestOptions != null) {
            Object fetchRespondObj = requestOptions.get("fetchRespond");
            if (fetchRespondObj != null) { fetchRespond = ((Boolean)fetchRespondObj).booleanValue(); }
            Object fetchStoreObj = requestOptions.get("fetchStore");
            if (fetchStoreObj != null) { fetchStore = ((Boolean)fetchStoreObj).booleanValue(); }
        }
        // The renewal endpoint is the environment's fuelApiUrl with "/games/" appended.
        final String tokenUrlString = (String)fuelimpl.globalFuelCore().getEnvironmentData().get("fuelApiUrl") + "/games/";
        ParameterMap params = new ParameterMap();
        params.add("gid", fuelimpl.globalFuelCore().gameID());
        params.add("secret", fuelimpl.globalFuelCore().gameSecret());
        String userID = null;
        Bundle userDetails = fuelstorage.sharedInstance().loadUserDetails();
        if (userDetails != null) {
            userID = userDetails.getString("userID");
            String userToken = userDetails.getString("userToken");
            // If we don't have an ID and Token at this point in the application then things are pretty broken
            if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userToken)) {
                Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                errorAnalyticsData.put("url", urlString);
                errorAnalyticsData.put("tokenUrl", tokenUrlString);
                fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "Undefined user ID and/or user token", null);
                return;
            }
            params.add("pid", userID);
            params.add("oldToken", userToken);
        }

        // If we have no user id, we'd better error
        if (TextUtils.isEmpty(userID)) {
            // This branch is reached when no user details are stored at all, because userID is
            // still null.
            if (fetchRespond) {
                Map<String,Object> responseDict = new HashMap<String,Object>();
                responseDict.put("success", false);
                responseDict.put("type", "service");
                responseDict.put("reason", "user not set yet");
                requestHandler.onHandled(responseDict);
            }

            Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
            errorAnalyticsData.put("url", urlString);
            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "No User in Token Renewal", null);
        } else {
            // fetchRespond and fetchStore are reassigned above and so can't be captured by the
            // anonymous handler; these final copies can.
            final boolean doFetchRespond = fetchRespond;
            final boolean doFetchStore = fetchStore;
            // Null options give the defaults in requestOnMainThread (fetchRespond true, fetchStore
            // false, no cache answer), so the renewal response comes straight to this handler and
            // is never cached.
            this.request("POST", tokenUrlString, params, null, new fuelwebproxyhandler() {
                            @Override
                            public void onHandled(Map<String, Object> result) {
                                // A null result is treated as a failed renewal.
                                if (result == null) {
                                    if (doFetchRespond) {
                                        Map<String,Object> responseDict = new HashMap<String,Object>();
                                        responseDict.put("success", false);
                                        responseDict.put("type", "service");
                                        responseDict.put("reason", "token renewal failed");
                                        requestHandler.onHandled(responseDict);
                                    }
                                    Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                                    errorAnalyticsData.put("tokenUrl", tokenUrlString);
                                    fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "No result in Token Renewal", errorAnalyticsData);
                                } else {
                                    // Unboxing requires "success" to be present in the renewal
                                    // response.
                                    boolean success = (Boolean)result.get("success");
                                    Map<String,Object> resultValue = (Map<String,Object>)result.get("result");
                                    if (success && resultValue != null) {
                                        String userToken = (String)resultValue.get("token");
                                        if (userToken == null) {
                                            if (doFetchRespond) {
                                                Map<String,Object> responseDict = new HashMap<String,Object>();
                                                responseDict.put("success", false);
                                                responseDict.put("type", "service");
                                                responseDict.put("reason", "user token missing");
                                                requestHandler.onHandled(responseDict);
                                            }

                                            Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                                            errorAnalyticsData.put("tokenUrl", tokenUrlString);
                                            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "No token in Token Renewal", errorAnalyticsData);
                                            // Clearing the stored details means later requests
                                            // carry no authentication fields, and any later
                                            // renewal takes the "user not set yet" path.
                                            fuelstorage.sharedInstance().storeUserDetails(null);
                                        } else {
                                            // Reloads the stored details so that fields other than
                                            // the token are kept when the new token is written
                                            // back.
                                            Bundle updatedData = fuelstorage.sharedInstance().loadUserDetails();
                                            if (updatedData != null) {
                                                updatedData.putString("userToken", userToken);
                                                fuelstorage.sharedInstance().storeUserDetails(updatedData);
                                            }
                                            // Previous call succeeded and the new token is stored... retry original request
                                            Map<String,Object> newRequestOptions = null;
                                            // With null original options the retry keeps the same
                                            // defaults. Otherwise the retry gets cacheRespond
                                            // false, so the cached answer that the original call
                                            // may already have scheduled isn't scheduled again.
                                            if (requestOptions != null) {
                                                newRequestOptions = new HashMap<String,Object>();
                                                newRequestOptions.put("cacheRespond", false); // Never do cache re-runs in this case
                                                newRequestOptions.put("fetchRespond", doFetchRespond);
                                                newRequestOptions.put("fetchStore", doFetchStore);
                                            }
                                            // Passes the caller's original parameters, without
                                            // authentication fields, so requestOnMainThread adds
                                            // the newly stored token to them.
                                            fuelwebproxy.this.request(method, urlString, requestParams, newRequestOptions, requestHandler);
                                        }
                                    } else {
                                        if (doFetchRespond) {
                                            Map<String,Object> responseDict = new HashMap<String,Object>();
                                            responseDict.put("success", false);
                                            responseDict.put("type", "service");
                                            responseDict.put("reason", "token renewal no result");
                                            requestHandler.onHandled(responseDict);
                                        }
                                        Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                                        errorAnalyticsData.put("tokenUrl", tokenUrlString);
                                        fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "Failed result in Token Renewal", errorAnalyticsData);
                                        // Same clearing as above: a renewal answered with a
                                        // failure or without a result map leaves no user stored.
                                        fuelstorage.sharedInstance().storeUserDetails(null);
                                    }
                                }
                            }
                        });
        }
    }

    /**
     * Runs from the delayed Runnable in requestOnMainThread and always calls the handler once,
     * with either the cached result or the cache-miss map.
     */
    private void respondToCacheTimeout(final String urlString, final ParameterMap requestParams, final fuelwebproxyhandler requestHandler) {
        Map<String,Object> result = retrieveResult(urlString, requestParams);
        requestHandler.onHandled(result);
    }

    /**
     * Looks up the entry for this URL and parameter set. A hit returns the stored result with
     * "cached" set to true and "cachedAge" set to the stored timestamp, which is in seconds since
     * the epoch rather than an elapsed time.
     */
    private Map<String,Object> retrieveResult(final String urlString, final ParameterMap requestParams) {
        Map<String,Object> result = null;
        // The lookup is by URL and parameters, matching the key cacheResult uses.
        Map<String,Object> cachedObj = (Map<String,Object>)lastResultCache.get(cacheKey(urlString, requestParams));
        if (cachedObj != null) {
            result = (Map<String,Object>)cachedObj.get("result");
        }
        // Covers both a missing entry and an entry without a "result" map; the miss uses
        // "cachemiss" as both type and reason.
        if (result == null) {
            result = new HashMap<String,Object>();
            result.put("success", false);
            result.put("type", "cachemiss");
            result.put("reason", "cachemiss");
        } else {
            // These keys are put into the map held in lastResultCache itself, so they remain in
            // later lookups and are included when flushCache writes the cache.
            result.put("cached", true);
            Object timeObj = cachedObj.get("timestamp");
            if (timeObj != null) {
                result.put("cachedAge", timeObj);
            }
        }
        return result;
    }

    /**
     * The first call runs the constructor, which reads storage and the app version.
     */
    public static fuelwebproxy sharedInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        sInstance = new fuelwebproxy();
        return sInstance;
    }

    /**
     * Writes the whole in-memory cache to storage. cacheResult only changes memory, so results
     * stored since the last flush or prune are lost from storage until this is called.
     */
    public void flushCache() {
        if (lastResultCache != null) {
            try {
                Log.d("FuelWebProxy", "Flushed cache");
                JSONObject cacheDict = fueljsonhelper.sharedInstance().toJSONObject(lastResultCache);
                fuelstorage.sharedInstance().storeWebProxyCache(cacheDict.toString());
            } catch (JSONException e) {
                Log.d("FuelWebProxy", "Could not flush cache");
            }
        }
    }

    /**
     * Only a GET whose options have cacheRespond and fetchStore true and fetchRespond false takes
     * the optimized path; everything else passes straight to request. The optimized path issues a
     * cache-only request and a fetch that responds and stores, and the caller gets whichever
     * answers first. For example, with cacheRespondTime 500, a fetch that succeeds at 200 ms is
     * delivered and the cache answer at 500 ms is dropped. A failed fetch lets the cache answer,
     * or a cache miss, be delivered at 500 ms.
     */
    public void optimizedRequest(final String method, final String urlString, final ParameterMap requestParams,final Map<String, Object> requestOptions,
                                 final fuelwebproxyhandler requestHandler) {
        Boolean runningOptimized = false;
        if (method.equals("GET") && requestOptions != null) {
            boolean cacheRespond = false;
            boolean fetchRespond = false;
            boolean fetchStore = false;
            if (requestOptions != null) {
                Object cacheRespondObj = requestOptions.get("cacheRespond");
                if (cacheRespondObj != null) { cacheRespond = ((Boolean)cacheRespondObj).booleanValue(); }
                Object fetchRespondObj = requestOptions.get("fetchRespond");
                if (fetchRespondObj != null) { fetchRespond = ((Boolean)fetchRespondObj).booleanValue(); }
                Object fetchStoreObj = requestOptions.get("fetchStore");
                if (fetchStoreObj != null) { fetchStore = ((Boolean)fetchStoreObj).booleanValue(); }
            }
            // Without cacheRespond there is nothing to race, and with fetchRespond already set the
            // fetch would answer the caller directly, so only this combination is split.
            if (cacheRespond && fetchStore && !fetchRespond) {
                runningOptimized = true;
            }
        }
        if (runningOptimized) {
            // Only respond to the optimized call once
            final fuelwebproxyhandler completionHandler = requestHandler;
            final fuelwebproxyhandler optimizedHandler = new fuelwebproxyhandler() {
                // Per-request flag: once either path has delivered, all later calls are ignored,
                // so the caller's handler runs at most once.
                boolean hasResponded = false;
                @Override
                public void onHandled(Map<String, Object> result) {
                    if (!hasResponded) {
                        hasResponded = true;
                        completionHandler.onHandled(result);
                    }
                }
            };
            // The fetch only responds on success, so a failed fetch doesn't pre-empt the cached response
            final fuelwebproxyhandler newHandler = new fuelwebproxyhandler() {
                @Override
                public void onHandled(Map<String, Object> result) {
                    // The successful result is also stored by the fetch request because
                    // newDataPolicy sets fetchStore, even when the cache answer has already been
                    // delivered.
                    if (result != null && (Boolean)result.get("success")) {
                        optimizedHandler.onHandled(result);
                    }
                }
            };

            // Cache respond
            Map<String, Object> cachedRespondPolicy = new HashMap<String, Object>();
            cachedRespondPolicy.put("cacheRespond", true);
            // If the caller gave no cacheRespondTime, null is stored here, and requestOnMainThread
            // then keeps its default delay of 0 ms.
            cachedRespondPolicy.put("cacheRespondTime", requestOptions.get("cacheRespondTime"));
            cachedRespondPolicy.put("fetchRespond", false);
            cachedRespondPolicy.put("fetchStore", false);
            // Fetch respond, cache the result
            Map<String, Object> newDataPolicy = new HashMap<String, Object>();
            newDataPolicy.put("cacheRespond", false);
            newDataPolicy.put("fetchRespond", true);
            newDataPolicy.put("fetchStore", true);

            // Both calls go through request, so both run on the UI thread; the cache answer is
            // scheduled before the fetch starts.
            sharedInstance().request(method, urlString, requestParams, cachedRespondPolicy, optimizedHandler);
            sharedInstance().request(method, urlString, requestParams, newDataPolicy, newHandler);

        } else {
            sharedInstance().request(method, urlString, requestParams, requestOptions, requestHandler);
        }
    }

    /**
     * Returns at once; the work runs later on the UI thread, and the handler is called even later
     * from a timer or the HTTP callback.
     */
    public void request(final String method, final String urlString, final ParameterMap requestParams,final Map<String, Object> requestOptions,
                        final fuelwebproxyhandler requestHandler) {
        fuelimpl.getActivity().runOnUiThread(new Runnable() { public void run() {
            requestOnMainThread(method, urlString, requestParams, requestOptions, requestHandler);
        }});
    }
    /**
     * Must run on a thread with a Looper, because new Handler() below binds to the current thread.
     * Option defaults are cacheRespond false, cacheRespondTime 0, fetchRespond true and fetchStore
     * false, so null options give a plain fetch that answers the handler and isn't cached.
     */
    public void requestOnMainThread(final String method, final String urlString, final ParameterMap requestParams,final Map<String, Object> requestOptions,
                                    final fuelwebproxyhandler requestHandler) {
        boolean cacheRespond = false;
        int cacheRespondTime = 0;
        boolean fetchRespondSetting = true;
        boolean fetchStoreSetting = false;
        if (requestOptions != null) {
            Object cacheRespondObj = requestOptions.get("cacheRespond");
            if (cacheRespondObj != null) {
                cacheRespond = ((Boolean)cacheRespondObj).booleanValue();
                if (cacheRespond) {
                    Object cacheRespondTimeObj = requestOptions.get("cacheRespondTime");
                    // cacheRespondTime must be an Integer; it is a delay in milliseconds for
                    // postDelayed and is read only when cacheRespond is true.
                    if (cacheRespondTimeObj != null) { cacheRespondTime = ((Integer)cacheRespondTimeObj).intValue(); }
                }
            }
            Object fetchRespondObj = requestOptions.get("fetchRespond");
            if (fetchRespondObj != null) { fetchRespondSetting = ((Boolean)fetchRespondObj).booleanValue(); }
            Object fetchStoreObj = requestOptions.get("fetchStore");
            if (fetchStoreObj != null) { fetchStoreSetting = ((Boolean)fetchStoreObj).booleanValue(); }
        }
        final boolean fetchRespond = fetchRespondSetting;
        final boolean fetchStore = fetchStoreSetting;

        // Works on a copy so authentication fields don't reach the caller's map. Cache keys use
        // the caller's parameters, so a token change doesn't change a key.
        ParameterMap params = new ParameterMap();
        if (requestParams != null) {
            params.putAll(requestParams);
        }

        String userID = null, userToken = null;
        Bundle userDetails = fuelstorage.sharedInstance().loadUserDetails();
        if (userDetails != null) {
            userID = userDetails.getString("userID");
            userToken = userDetails.getString("userToken");
        }
        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(userToken)) {
            addAuthentication(params, userID, userToken);
        }

        Uri url = Uri.parse(urlString);
        // The client is created for the base URL, and the request is sent to the path relative to
        // it.
        final String urlBaseString = fuelutil.sharedInstance().getBaseUrl(url);
        final String urlPath = fuelutil.sharedInstance().getUrlPath(url);
        final String requestUrlString = urlString;

        final fuelwebproxyhandler handler = requestHandler;
        // A negative cacheRespondTime skips the cache answer; for example, -1 schedules nothing,
        // while 0 answers on the next run of the main loop.
        if (cacheRespond && cacheRespondTime >= 0) {
            // Answer from the cache after the given delay
            final ParameterMap cacheRespondParams = requestParams;
            final Handler mainThreadHandler = new Handler();
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fuelwebproxy.this.respondToCacheTimeout(requestUrlString, cacheRespondParams, handler);
                }
            }, cacheRespondTime);
        }

        // With neither fetch flag set, no HTTP request is made and only the cache answer, if any,
        // is delivered.
        if (fetchRespond || fetchStore) {
            final ParameterMap cacheUrlParams = requestParams;
            final String cacheUrlString = requestUrlString;

            AsyncHttpClient client = fuelutil.sharedInstance().getHttpClient(fuelimpl.getActivity(), urlBaseString);

            AsyncCallback callback = new AsyncCallback() {
                @Override
                public void onComplete(HttpResponse httpResponse) {

                    // Process the HTTP response
                    final int responseCode = httpResponse.getStatus();
                    // Any status other than 200, including other 2xx codes, counts as a failure
                    // and is reported to the server monitor.
                    if (responseCode != 200) {
                        fuelserverapimonitor.sharedInstance().update(fuelimpl.getActivity(), cacheUrlString, false, "Server responded with HTTP status code: " + responseCode);
                        // Because && binds tighter than ||, analytics get 400–599 and 204–206. A
                        // code such as 302 or 201 still updates the monitor and answers the
                        // handler, but sends no analytics.
                        if (responseCode <= 599 && responseCode >= 400 || responseCode <= 206 && responseCode >= 204) { // Report only the real error status codes
                            Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                            errorAnalyticsData.put("code", responseCode);
                            errorAnalyticsData.put("url", cacheUrlString);
                            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "HTTP request error", errorAnalyticsData);
                        }
                        if (fetchRespond) {
                            Map<String, Object> responseDict = new HashMap<String, Object>();
                            responseDict.put("success", false);
                            responseDict.put("reason", "bad status");
                            // Only 503 and 504 are typed "network"; every other failing status is
                            // "service".
                            if (responseCode >= 503 && responseCode <= 504) {
                                responseDict.put("type", "network");
                            } else {
                                responseDict.put("type", "service");
                            }
                            handler.onHandled(responseDict);
                        }
                    } else {
                        fuelserverapimonitor.sharedInstance().update(fuelimpl.getActivity(), cacheUrlString, true, "Server responded with HTTP status code: " + responseCode);
                        Map<String, Object> result = null;
                        String body = httpResponse.getBodyAsString();
                        // A 200 with an empty body is treated as a service failure and is always
                        // reported to analytics.
                        if (TextUtils.isEmpty(body)) {
                            Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                            errorAnalyticsData.put("url", cacheUrlString);
                            fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "Missing payload", errorAnalyticsData);
                            if (fetchRespond) {
                                Map<String, Object> responseDict = new HashMap<String, Object>();
                                responseDict.put("success", false);
                                responseDict.put("type", "service");
                                responseDict.put("reason", "no response");
                                handler.onHandled(responseDict);
                            }
                        } else {
                            try {
                                // A parse failure leaves result null, so the branch below also
                                // runs and a second analytics event ("Data parse error") follows
                                // the exception message.
                                JSONObject resultObj = new JSONObject(body);
                                result = fueljsonhelper.sharedInstance().toMap(resultObj);
                            } catch (JSONException e) {
                                Log.d("FuelWebProxy", "HTTP AsyncCallback JSON result parsing error");
                                StringBuilder logMessage = new StringBuilder();
                                logMessage.append(e.getClass().getSimpleName());
                                logMessage.append(": ");
                                logMessage.append(e.getMessage());
                                Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                                errorAnalyticsData.put("url", cacheUrlString);
                                fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", logMessage.toString(), errorAnalyticsData);
                            }

                            if (result == null) {
                                if (fetchRespond) {
                                    Map<String, Object> responseDict = new HashMap<String, Object>();
                                    responseDict.put("success", false);
                                    responseDict.put("type", "service");
                                    responseDict.put("reason", "no data");
                                    handler.onHandled(responseDict);
                                }

                                Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                                errorAnalyticsData.put("url", cacheUrlString);
                                fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "Data parse error", errorAnalyticsData);
                            } else {
                                // Unboxing requires the response JSON to contain "success".
                                boolean success = (Boolean)result.get("success");
                                if (success) {
                                    if (fetchStore) {
                                        final Map<String, Object> resultToCache = result;
                                        // Storing is posted to the UI thread, so it may run after
                                        // the handler below has already received the result.
                                        fuelimpl.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                fuelwebproxy.this.cacheResultOnMainThread(cacheUrlString, cacheUrlParams, resultToCache);
                                            }
                                        });
                                    }
                                    if (fetchRespond) {
                                        handler.onHandled(result);
                                    }
                                } else {
                                    String errorCode = (String)result.get("errorcode");
                                    if (TextUtils.isEmpty(errorCode)) { errorCode = "unknown"; }
                                    // An INVALID_TOKEN error sends no answer here.
                                    // requestTokenRenewal either answers the handler with a
                                    // failure or reruns this request with the renewed token, so
                                    // the caller gets its answer from there.
                                    if (errorCode.equals("INVALID_TOKEN")) {
                                        requestTokenRenewal(method, cacheUrlString, requestParams, requestOptions, requestHandler);
                                    } else {
                                        // Any other server error code, or "unknown" when none was
                                        // given, becomes the reason string.
                                        if (fetchRespond) {
                                            Map<String, Object> responseDict = new HashMap<String, Object>();
                                            responseDict.put("success", false);
                                            responseDict.put("type", "service");
                                            responseDict.put("reason", errorCode);
                                            handler.onHandled(responseDict);
                                        }

                                        Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                                        errorAnalyticsData.put("url", cacheUrlString);
                                        errorAnalyticsData.put("errorCode", errorCode);
                                        fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "Failed success", errorAnalyticsData);
                                    }
                                }
                            }
                        }
                    }
                }
                @Override
                public void onError(Exception e) {
                    Log.d("FuelWebProxy", "HTTP AsyncCallback error");
                    StringBuilder logMessage = new StringBuilder();
                    logMessage.append(e.getClass().getSimpleName());
                    logMessage.append(": ");
                    logMessage.append(e.getMessage());

                    String message = "An unknown error occurred connecting to the server";
                    if (e instanceof HttpRequestException) {
                        HttpResponse httpResponse = ((HttpRequestException)e).getHttpResponse();
                        if (httpResponse != null) {
                            int statusCode = httpResponse.getStatus();
                            // A status of 0 or less keeps the generic message.
                            if (statusCode > 0) {
                                message = "Server responded with HTTP status code: " + statusCode;
                            }
                        }
                    }
                    fuelserverapimonitor.sharedInstance().update(fuelimpl.getActivity(), cacheUrlString, false, message);
                    if (fetchRespond) {
                        Map<String, Object> responseDict = new HashMap<String, Object>();
                        responseDict.put("success", false);
                        responseDict.put("type", "network");
                        responseDict.put("reason", "network error");
                        handler.onHandled(responseDict);
                    }
                }
            };

            // Any method other than these four, for example "PATCH", matches no case, so nothing
            // is sent and the handler is never called.
            switch (method) {
                case "POST_RAW":
                    // This POST class just takes what you send as bytes and posts it. Basically, RAW bytes.
                    client.post(urlPath, "application/json", params.get("raw").getBytes(), callback);
                    break;
                case "POST":
                    client.post(urlPath, params, callback);
                    break;
                case "PUT":
                    // PUT is answered at once without a network call, and the handler is called
                    // even when fetchRespond is false.
                    Map<String, Object> errorAnalyticsData = new HashMap<String, Object>();
                    errorAnalyticsData.put("url", cacheUrlString);
                    fuelanalytics.sharedInstance().sendErrorAnalytics("Fuel Web Proxy", "Failed Put Method on Android", errorAnalyticsData);
                    Map<String, Object> responseDict = new HashMap<String, Object>();
                    responseDict.put("success", false);
                    responseDict.put("type", "request");
                    responseDict.put("reason", "PUT not supported on Android");
                    handler.onHandled(responseDict);
                    break;
                case "DELETE":
                    client.delete(urlPath, params, callback);
                    break;
                case "GET":
                    client.get(urlPath, params, callback);
                    break;
            }
        }
    }
}
