package galnofen.android.impl.method.handlers;

import android.webkit.WebView;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a method that a web view's script invoked: the results, serialized, go to the page's
 * galnofenCallback(callbackId, [results...]), callbackId being the one the invoke's params carried.
 * An object goes through the serializer of its class or the nearest superclass that has one, else
 * (an App) as its text; a GalnofenException as {"name": class simple name, "msg": message}; a
 * collection as an array.
 */
public class HmiCallback {

    private static final Logger LOGGER = new Logger(HmiCallback.class);
    private static final ConcurrentHashMap<String, WebView> WEB_VIEWS = new ConcurrentHashMap<String, WebView>();

    public static void registerWebView(String webViewId, WebView webView) {
        WEB_VIEWS.put(webViewId, webView);
    }

    public static void unregisterWebView(String webViewId) {
        WEB_VIEWS.remove(webViewId);
    }

    public void jsCallback(String webViewId, SerializerManager serializerManager, JSONObject params, Object... results) {
        final WebView webView = webViewId != null ? WEB_VIEWS.get(webViewId) : null;
        if (webView == null) {
            LOGGER.w("No web view %s to answer", webViewId);
            return;
        }
        JSONArray array = new JSONArray();
        for (Object result : results) {
            array.put(serialize(serializerManager, result));
        }
        Object callbackId = params != null ? params.opt("callbackId") : null;
        final String script = "galnofenCallback(" + (callbackId instanceof String ? JSONObject.quote((String) callbackId) : String.valueOf(callbackId))
                + ", " + array + ")";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object serialize(SerializerManager serializerManager, Object result) {
        try {
            if (result == null) {
                return JSONObject.NULL;
            } else if (result instanceof GalnofenException) {
                return new JSONObject().put("name", result.getClass().getSimpleName()).put("msg", ((GalnofenException) result).getMessage());
            } else if (result instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) result) {
                    array.put(serialize(serializerManager, item));
                }
                return array;
            }
            for (Class<?> cls = result.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                try {
                    return serializerManager.serialize((Class) cls, result);
                } catch (GalnofenException e) {
                    LOGGER.d(e);
                }
            }
            return result.toString();
        } catch (JSONException e) {
            LOGGER.w(e);
            return JSONObject.NULL;
        }
    }
}
