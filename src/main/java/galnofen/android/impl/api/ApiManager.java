package galnofen.android.impl.api;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

/**
 * Sends API requests to the Galnofen API server and hands each reply to the handler registered
 * for its method, on the main thread.
 *
 * Wire format: POST <base>/api/<apiMethod>, body the params as JSON (the command's cargo
 * included), Content-Type application/json. The server answers {"result": {...}} on success, or
 * {"error": {"type": "HADES_ERROR", "subtype": "...", "message": "..."}} (with a 4xx status). The
 * base is the system property galnofen.api.url, else DEFAULT_URL. Requests go out one at a time,
 * in order, on one background thread.
 */
public class ApiManager {

    public static final String URL_PROPERTY = "galnofen.api.url";
    public static final String DEFAULT_URL = "https://api.galnofen.example";

    private static final Logger LOGGER = new Logger(ApiManager.class);

    private final ApiHandlerRegistry registry;
    private final Handler handler;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "galnofen-api");
            t.setDaemon(true);
            return t;
        }
    });

    public ApiManager(ApiHandlerRegistry registry, Handler handler) {
        this.registry = registry;
        this.handler = handler;
    }

    public void execute(final String apiMethod, JSONObject params) throws ApiException {
        final String body = params.toString();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final JSONObject reply = post(apiMethod, body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(apiMethod, body, reply);
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            throw ExceptionManager.newException(ApiException.class, e);
        }
    }

    /**
     * Stops sending; requests not yet sent are dropped.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    /**
     * The server's JSON reply, or null when it could not be reached or did not answer JSON.
     */
    private JSONObject post(String apiMethod, String body) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + "/api/" + apiMethod);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            LOGGER.w("%s failed: %s", apiMethod, e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(String apiMethod, String body, JSONObject reply) {
        ApiHandler apiHandler = registry.getApiHandler(apiMethod);
        if (apiHandler == null) {
            LOGGER.w("no handler for %s", apiMethod);
            return;
        }
        try {
            JSONObject error = reply == null ? null : reply.optJSONObject("error");
            JSONObject result = reply == null ? null : reply.optJSONObject("result");
            ApiParams params = new ApiParams(new JSONObject(body), result);
            if (result != null && error == null) {
                apiHandler.handleResponse(new Api(apiMethod), new ApiPayload(params, null));
            } else {
                ApiError apiError = error == null ? null : new ApiError(error.optString("type", null),
                        error.optString("subtype", null), error.optString("message", null));
                apiHandler.handleFailure(new Api(apiMethod), new ApiPayload(params, apiError));
            }
        } catch (Exception e) {
            LOGGER.e(e);
        }
    }
}
