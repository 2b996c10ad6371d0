/*
 * Stand-in for the Seltavex servers (the real ones cannot be reached here): the code activation API
 * (setting seltavex.server.url, read by io.seltavex.android.sdk.net.ServerAPI) and the ad campaign
 * API (setting seltavex.ads.url, read by io.seltavex.android.sdk.ads.AdCampaignApi). One instance
 * serves both. In memory, on 127.0.0.1 and a free port. The answers are computed from the request
 * and from the state below; tests and the console seed it with addCode and addCampaign.
 *
 * Wire format. Every activation answer has HTTP status 200 (a request it cannot read: 400, "{}"),
 * and the body
 *   {"version":"2","events":[{"cmd":<api>,"type":"response","status_code":<n>,"success":<bool>,
 *                             "results":[<result>]}]}
 * where a failed <result> is {"err_type":<kind>,"err_code":"PCE<n>","err_message":<text>}.
 *
 * V2 (GET, query parameters):
 *   /v2/verify_device  os, app_name, pco_appid, pcoauth, dev_idtype
 *       pcoauth = base64("V2:<ts>:unhashed:" + md5("secret" + ts + "unhashed" + deviceId) + ":" + deviceId).
 *       A valid one gives {"access_token":<token>}; each device keeps one token. Else PCE401.
 *   /v2/activate_core  os, app_name, pco_appid, pco_token, pco_code, pco_codesrc, nfc_tagid,
 *                      nfc_chiptype, pos_lati, pos_long
 *       Unknown token PCE401; no code PCE200; a code not in the list PCE201; a code of another
 *       app PCE204. Else {"pco_code","pco_codesrc","nfc_tagid","pco_appid","activation_count"}, the
 *       count being this code's activations so far.
 * V1 (POST, JSON body, header x-kinausu):
 *   /verify_device     body {"platform","appid"}, x-kinausu the guest auth as above with "V1".
 *       Gives {"user":{"app_code","user_id"}}, one user per device.
 *   /v1/activate_core  body {"platform","appid","code","scan_type","serial_id","chip_type",
 *                      "latitude","longitude"},
 *       x-kinausu = base64("V1:<ts>:unhashed:<user_id>:" + md5("secret" + app_code + ts + "unhashed" + user_id)).
 *       Same checks and result as V2, without the app check.
 *
 * Ads (GET, answers {"error":{"err_code":<n>}} on failure):
 *   /admincore/v1/ad_fetch  ad_appid, ad_uid, ad_os, locale, loc_lati, loc_long
 *       ad_uid = base64("V2:<ts>:unhashed:" + md5("secret" + ts + "unhashed" + deviceId) + ":" + deviceId).
 *       Gives {"campaigns":[{"id","title","body","img_url","dest_url"}...]} (the campaigns held).
 *   /admincore/v1/ad_event  ad_appid, ad_uid, ad_os, ad_campid, ad_evttype (0 show, 1 click)
 *       Records the event and gives {"result":"success"}; an unknown campaign gives err_code 404.
 *   No ad_appid: 400; an ad_uid that does not verify: 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SeltavexServer {
    private final HttpServer server;
    /** code (as the SDK sends it, at most 10 characters) to the app id it is for, "" for any app */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> activations = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();       // token to device
    private final Map<String, String[]> users = new HashMap<>();      // device to {app_code, user_id}
    private final Map<String, JSONObject> campaigns = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();

    private SeltavexServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static SeltavexServer start() throws IOException {
        SeltavexServer s = new SeltavexServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a code valid for the app with that Seltavex application id (null: for any app). */
    public synchronized void addCode(String code, String appId) {
        codes.put(code, appId == null ? "" : appId);
    }

    public synchronized void addCampaign(String id, String title, String body, String imgUrl, String destUrl) {
        try {
            campaigns.put(id, new JSONObject().put("id", id).put("title", title).put("body", body)
                    .put("img_url", imgUrl).put("dest_url", destUrl));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The ad events received, in order, each as "show <campaign id>" or "click <campaign id>". */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String body = readAll(ex.getRequestBody());
        String answer;
        try {
            switch (path) {
                case "/v2/verify_device":
                    answer = verifyDevice("verify_device", deviceOfGuestAuth(q.get("pcoauth"), "V2"), false).toString();
                    break;
                case "/v2/activate_core":
                    answer = activate(tokens.get(String.valueOf(q.get("pco_token"))), q.get("pco_code"),
                            q.get("pco_codesrc"), q.get("nfc_tagid"), q.get("pco_appid")).toString();
                    break;
                case "/verify_device":
                    answer = verifyDevice("verify_device",
                            deviceOfGuestAuth(ex.getRequestHeaders().getFirst("x-kinausu"), "V1"), true).toString();
                    break;
                case "/v1/activate_core": {
                    JSONObject b = new JSONObject(body.isEmpty() ? "{}" : body);
                    answer = activate(deviceOfUserAuth(ex.getRequestHeaders().getFirst("x-kinausu")),
                            b.optString("code", null), b.optString("scan_type", null),
                            b.optString("serial_id", null), null).toString();
                    break;
                }
                case "/admincore/v1/ad_fetch":
                case "/admincore/v1/ad_event":
                    answer = ads(path.endsWith("ad_fetch"), q).toString();
                    break;
                default:
                    send(ex, 404, "{}");
                    return;
            }
        } catch (Exception e) {
            send(ex, 400, "{}");
            return;
        }
        send(ex, 200, answer);
    }

    private JSONObject verifyDevice(String cmd, String device, boolean v1) throws JSONException {
        if (device == null)
            return event(cmd, 401, failure("auth", 401, "invalid device authentication"));
        JSONObject result = new JSONObject();
        if (v1) {
            String[] user = users.get(device);
            if (user == null) {
                user = new String[] {UUID.randomUUID().toString(), "u" + (users.size() + 1)};
                users.put(device, user);
            }
            result.put("user", new JSONObject().put("app_code", user[0]).put("user_id", user[1]));
        } else {
            String token = null;
            for (Map.Entry<String, String> e : tokens.entrySet())
                if (e.getValue().equals(device))
                    token = e.getKey();
            if (token == null) {
                token = UUID.randomUUID().toString();
                tokens.put(token, device);
            }
            result.put("access_token", token);
        }
        return event(cmd, 200, result);
    }

    private JSONObject activate(String device, String code, String source, String tagId, String appId) throws JSONException {
        if (device == null)
            return event("activate_core", 401, failure("auth", 401, "invalid token"));
        if (code == null || code.isEmpty())
            return event("activate_core", 400, failure("code", 200, "no code"));
        String forApp = codes.get(code);
        if (forApp == null)
            return event("activate_core", 404, failure("code", 201, "code not found"));
        if (appId != null && !forApp.isEmpty() && !forApp.equals(appId))
            return event("activate_core", 403, failure("code", 204, "code not for this app"));
        int count = activations.getOrDefault(code, 0) + 1;
        activations.put(code, count);
        JSONObject result = new JSONObject();
        result.put("pco_code", code);
        result.put("pco_codesrc", source);
        result.put("nfc_tagid", tagId);
        result.put("pco_appid", appId);
        result.put("activation_count", count);
        return event("activate_core", 200, result);
    }

    private JSONObject ads(boolean fetch, Map<String, String> q) throws JSONException {
        if (q.get("ad_appid") == null)
            return adError(400);
        if (deviceOfGuestAuth(q.get("ad_uid"), "V2") == null)
            return adError(401);
        if (fetch)
            return new JSONObject().put("campaigns", new JSONArray(campaigns.values()));
        String id = q.get("ad_campid");
        if (id == null || !campaigns.containsKey(id))
            return adError(404);
        events.add(("1".equals(q.get("ad_evttype")) ? "click " : "show ") + id);
        return new JSONObject().put("result", "success");
    }

    private static JSONObject adError(int code) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("err_code", code));
    }

    private static JSONObject failure(String type, int code, String message) throws JSONException {
        return new JSONObject().put("err_type", type).put("err_code", "PCE" + code).put("err_message", message);
    }

    private static JSONObject event(String cmd, int status, JSONObject result) throws JSONException {
        JSONObject e = new JSONObject();
        e.put("cmd", cmd);
        e.put("type", "response");
        e.put("status_code", status);
        e.put("success", !result.has("err_type"));
        e.put("results", new JSONArray().put(result));
        return new JSONObject().put("version", "2").put("events", new JSONArray().put(e));
    }

    /** The device id of "<version>:<ts>:unhashed:<md5>:<device>", or null if it does not verify. */
    private static String deviceOfGuestAuth(String auth, String version) {
        String[] p = decode(auth);
        if (p == null || p.length != 5 || !p[0].equals(version) || !p[2].equals("unhashed"))
            return null;
        return md5("secret" + p[1] + "unhashed" + p[4]).equals(p[3]) ? p[4] : null;
    }

    /** The device of the V1 user in "V1:<ts>:unhashed:<user_id>:<md5>", or null if it does not verify. */
    private String deviceOfUserAuth(String auth) {
        String[] p = decode(auth);
        if (p == null || p.length != 5 || !p[0].equals("V1"))
            return null;
        for (Map.Entry<String, String[]> e : users.entrySet()) {
            String[] user = e.getValue();
            if (user[1].equals(p[3]) && md5("secret" + user[0] + p[1] + "unhashed" + user[1]).equals(p[4]))
                return e.getKey();
        }
        return null;
    }

    private static String[] decode(String auth) {
        try {
            return new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8).split(":", -1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
