/*
 * Stand-in for the Propeller/Fuel servers that com.solvefen.lib.propeller.PropellerSDK and the fuel SDK talk to (their
 * hosts can't be had): the game API, analytics and the CDN. In memory, on 127.0.0.1; point the setting
 * propeller.api.url at url(). This header is where the protocol is defined.
 *
 * Wire format. Requests are form-encoded (POST body or GET query); API answers are JSON
 * {"success":true,"result":{...}} or {"success":false,"errorcode":"<CODE>"}.
 *   POST /api/games            gid, secret: the first secret given for a gid registers the game, another one answers
 *                              INVALID_SECRET. Without pid: a new guest user of that game, result {"id","token",
 *                              "nickname":"Guest <n>","analyticsId","analyticsProperties":{"guest":true},
 *                              "dynamicData":{the game's dynamic data},"avatarURL"? (the first avatar, if any)}.
 *                              With pid and oldToken (token renewal): oldToken must be the user's current token;
 *                              result {"token":<a new token>}, else INVALID_TOKEN.
 *   The calls below carry authuser, authtoken, authgame; an unknown user or a token that is not the user's current
 *   one answers INVALID_TOKEN.
 *   POST /api/user             any other fields are set on the user (e.g. nickname, avatarURL); result: the user
 *                              {"id","nickname","avatarURL"?, the fields set}.
 *   GET  /api/avatars          result {"avatars":[<url>...]}, the server's avatar list.
 *   POST /api/notificationtoken token, platform: kept as the user's push token ("" clears it); result {}.
 *   POST /analytics/track      data = base64 of {"events":[...]}, token = md5 hex of data + "ANALYTICS_TOKEN_SECRET";
 *                              the events are kept, result {"received":<n>}; a wrong token answers 400
 *                              INVALID_TOKEN.
 *   GET  /cdn/<path>           a file put with putFile: a ".js" file (engine code) comes in the envelope
 *                              {"success":true,"result":"<source>"}, any other file as it is; none: 404 NOT_FOUND.
 * Other paths: 404 NOT_FOUND.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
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

public class PropellerServer {
    private final HttpServer server;
    /** gid -> secret */
    private final Map<String, String> games = new HashMap<>();
    /** user id -> user record (id, game, token, nickname, ... ) */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** user id -> push token */
    private final Map<String, String> pushTokens = new HashMap<>();
    private final JSONObject dynamicData = new JSONObject();
    private final List<String> avatars = new ArrayList<>();
    private final Map<String, String> files = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    /** "METHOD /path" -> how many times it was asked */
    private final Map<String, Integer> counts = new HashMap<>();

    private PropellerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static PropellerServer start() throws IOException {
        PropellerServer s = new PropellerServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Puts a CDN file, e.g. "dynamics/coreV1.js" (engine code) or "localization/en.json". */
    public synchronized void putFile(String path, String content) {
        files.put(path, content);
    }

    public synchronized void addAvatar(String url) {
        avatars.add(url);
    }

    /** A setting handed to every new user with its dynamic data, e.g. MaxCachedAnalyticsEvents. */
    public synchronized void putDynamicData(String key, Object value) throws Exception {
        dynamicData.put(key, value);
    }

    /** The analytics events received so far, in order. */
    public synchronized List<JSONObject> trackedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String pushToken(String userId) {
        return pushTokens.get(userId);
    }

    /** The user's record (id, token, nickname, fields set), or null. */
    public synchronized JSONObject user(String userId) throws Exception {
        JSONObject user = users.get(userId);
        return user == null ? null : new JSONObject(user.toString());
    }

    /** How many requests were made as "GET /cdn/dynamics/coreV1.js" and the like. */
    public synchronized int count(String request) {
        Integer n = counts.get(request);
        return n == null ? 0 : n;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        counts.merge(exchange.getRequestMethod() + " " + path, 1, Integer::sum);
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            Map<String, String> params = params(exchange);
            if (path.startsWith("/cdn/")) {
                String file = files.get(path.substring("/cdn/".length()));
                if (file == null) {
                    status = 404;
                    body = failure("NOT_FOUND").toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.endsWith(".js")) {
                    body = new JSONObject().put("success", true).put("result", file).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "application/octet-stream";
                    body = file.getBytes(StandardCharsets.UTF_8);
                }
            } else {
                JSONObject answer = answer(path, params);
                if (path.equals("/analytics/track") && !answer.getBoolean("success")) {
                    status = 400;
                } else if (answer.has("errorcode") && answer.getString("errorcode").equals("NOT_FOUND")) {
                    status = 404;
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            body = ("{\"success\":false,\"errorcode\":\"BAD_REQUEST\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/api/games":
                return games(params);
            case "/analytics/track":
                return track(params);
            case "/api/user":
            case "/api/avatars":
            case "/api/notificationtoken":
                break;
            default:
                return failure("NOT_FOUND");
        }
        JSONObject user = users.get(params.get("authuser"));
        if (user == null || !user.getString("token").equals(params.get("authtoken"))) {
            return failure("INVALID_TOKEN");
        }
        if (path.equals("/api/avatars")) {
            return success(new JSONObject().put("avatars", new JSONArray(avatars)));
        }
        if (path.equals("/api/notificationtoken")) {
            String token = params.get("token");
            if (token == null || token.isEmpty()) {
                pushTokens.remove(user.getString("id"));
            } else {
                pushTokens.put(user.getString("id"), token);
            }
            return success(new JSONObject());
        }
        for (Map.Entry<String, String> field : params.entrySet()) {
            if (!field.getKey().startsWith("auth") && !field.getKey().equals("id") && !field.getKey().equals("token")
                    && !field.getKey().equals("game")) {
                user.put(field.getKey(), field.getValue());
            }
        }
        JSONObject result = new JSONObject(user.toString());
        result.remove("token");
        result.remove("game");
        return success(result);
    }

    private JSONObject games(Map<String, String> params) throws Exception {
        String gid = params.get("gid");
        String secret = params.get("secret");
        if (gid == null || secret == null) {
            return failure("MISSING_PARAMETER");
        }
        games.putIfAbsent(gid, secret);
        if (!games.get(gid).equals(secret)) {
            return failure("INVALID_SECRET");
        }
        String pid = params.get("pid");
        if (pid != null) {
            JSONObject user = users.get(pid);
            if (user == null || !user.getString("game").equals(gid) || !user.getString("token").equals(params.get("oldToken"))) {
                return failure("INVALID_TOKEN");
            }
            user.put("token", newId());
            return success(new JSONObject().put("token", user.getString("token")));
        }
        JSONObject user = new JSONObject().put("id", newId()).put("game", gid).put("token", newId())
                .put("nickname", "Guest " + (users.size() + 1));
        if (!avatars.isEmpty()) {
            user.put("avatarURL", avatars.get(0));
        }
        users.put(user.getString("id"), user);
        JSONObject result = new JSONObject(user.toString());
        result.remove("game");
        result.put("analyticsId", "a" + user.getString("id"));
        result.put("analyticsProperties", new JSONObject().put("guest", true));
        result.put("dynamicData", new JSONObject(dynamicData.toString()));
        return success(result);
    }

    private JSONObject track(Map<String, String> params) throws Exception {
        String data = params.get("data");
        if (data == null || !md5(data + "ANALYTICS_TOKEN_SECRET").equals(params.get("token"))) {
            return failure("INVALID_TOKEN");
        }
        JSONArray received = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getJSONArray("events");
        for (int i = 0; i < received.length(); i++) {
            events.add(received.getJSONObject(i));
        }
        return success(new JSONObject().put("received", received.length()));
    }

    private static JSONObject success(JSONObject result) throws Exception {
        return new JSONObject().put("success", true).put("result", result);
    }

    private static JSONObject failure(String code) {
        try {
            return new JSONObject().put("success", false).put("errorcode", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decode(query, params);
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                decode(body, params);
            }
        }
        return params;
    }

    private static void decode(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
