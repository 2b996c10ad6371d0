/*
 * Stand-in for the legacy scanner server that com.pelvirel.android.sdk.ScannerNetwork validates codes with (its host
 * can't be had). In memory, on 127.0.0.1; point the setting pelvirel.scanner.url at url().
 *
 * Wire format (JSON bodies, answers always {"events":[{"success":<bool>,"results":{...}}]}):
 *   POST /verify_device       header x-kinausu: base64("V1:<ts>:<nonce>:<md5>:<device>"), the md5 (lower-case hex) of
 *                             "secret"+<ts>+<nonce>+<device>; body {"platform","appid"}.
 *                             Issues one user per device (the same device gets the same user) and one app code per
 *                             appid: results {"user":{"app_code","user_id"}}.
 *   POST /v1/activate_core    header x-kinausu: base64("V1:<ts>:<nonce>:<user_id>:<md5>"), the md5 of
 *                             "secret"+<app_code>+<ts>+<nonce>+<user_id>, app_code being the one issued with that user;
 *                             body {"platform","appid","code","scan_type","serial_id","chip_type","latitude"?,"longitude"?}.
 *                             A code in the server's code list: success, results {"reward_id","reward","sku"};
 *                             any other code: success false, results {"error":"unknown code"}.
 * A header that does not check out, or an unknown user, answers 401 with success false. Other paths: 404.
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class LegacyScannerServer {
    private final HttpServer server;
    /** code -> {reward_id, reward, sku} */
    private final Map<String, String[]> codes = new HashMap<>();
    /** device -> user_id */
    private final Map<String, String> usersByDevice = new HashMap<>();
    /** user_id -> app_code */
    private final Map<String, String> appCodesByUser = new HashMap<>();
    /** appid -> app_code */
    private final Map<String, String> appCodes = new HashMap<>();

    private LegacyScannerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static LegacyScannerServer start() throws IOException {
        LegacyScannerServer s = new LegacyScannerServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Puts a code (as the scanner sends it: at most 10 characters, no hyphens) on the code list. */
    public synchronized void addCode(String code, String rewardId, String reward, String sku) {
        codes.put(code, new String[] { rewardId, reward, sku });
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int[] status = { 200 };
        String answer;
        try {
            answer = answer(exchange, status).toString();
        } catch (Exception e) {
            status[0] = 400;
            answer = "{\"events\":[{\"success\":false,\"results\":{\"error\":\"bad request\"}}]}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status[0], out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(HttpExchange exchange, int[] status) throws Exception {
        String path = exchange.getRequestURI().getPath();
        JSONObject body = new JSONObject(read(exchange.getRequestBody()));
        String[] auth = auth(exchange);
        JSONObject results = new JSONObject();
        boolean success = false;
        if (!"POST".equals(exchange.getRequestMethod())
                || !(path.equals("/verify_device") || path.equals("/v1/activate_core"))) {
            status[0] = 404;
            results.put("error", "not found");
        } else if (path.equals("/verify_device")) {
            String device = auth.length == 5 ? auth[4] : "";
            if (auth.length < 4 || !auth[3].equals(md5("secret" + auth[1] + auth[2] + device))) {
                status[0] = 401;
                results.put("error", "bad authorization");
            } else {
                String appCode = appCodes.computeIfAbsent(body.optString("appid"), a -> "app" + (appCodes.size() + 1));
                String userId = usersByDevice.computeIfAbsent(device, d -> "user" + (usersByDevice.size() + 1));
                appCodesByUser.put(userId, appCode);
                results.put("user", new JSONObject().put("app_code", appCode).put("user_id", userId));
                success = true;
            }
        } else {
            String appCode = auth.length == 5 ? appCodesByUser.get(auth[3]) : null;
            if (appCode == null || !auth[4].equals(md5("secret" + appCode + auth[1] + auth[2] + auth[3]))) {
                status[0] = 401;
                results.put("error", "bad authorization");
            } else {
                String[] reward = codes.get(body.optString("code"));
                if (reward == null) {
                    results.put("error", "unknown code");
                } else {
                    results.put("reward_id", reward[0]).put("reward", reward[1]).put("sku", reward[2]);
                    success = true;
                }
            }
        }
        JSONObject event = new JSONObject().put("success", success).put("results", results);
        return new JSONObject().put("events", new JSONArray().put(event));
    }

    /** The x-kinausu header split at ':' (empty when absent). */
    private static String[] auth(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("x-kinausu");
        if (header == null) {
            return new String[0];
        }
        return new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8).split(":", -1);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        String text = buffer.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? "{}" : text;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
