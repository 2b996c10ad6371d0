/*
 * The compete and virtual goods part of the Propeller stand-in (standin.PropellerServer serves it under its url()):
 * tournaments, the users' matches and their results, each user's virtual goods with acknowledgement, the compete
 * page, and the handshake of the transaction socket (standin.PropellerTransactionServer), through which granted
 * goods are pushed. In memory; one tournament runs for 7 days from the start.
 *
 * Wire format (as PropellerServer's: form-encoded requests carrying authuser, authtoken, authgame; JSON answers
 * {"success":true,"result":{...}} or {"success":false,"errorcode":"<CODE>"}; an unknown user or a token that is not
 * the user's current one answers INVALID_TOKEN):
 *   GET  /api/compete                   the user's compete page (HTML): the running tournaments, each with a link
 *                                       propeller://match?tournamentID=<id>; the user's matches; the links
 *                                       propeller://sociallogin?allowCache=true, propeller://socialinvite?message=...
 *                                       and propeller://socialshare?message=...; its script functions
 *                                       socialLoginCompleted(info), socialInviteCompleted(), socialShareCompleted()
 *                                       show the game's answers. A bad user: 401, the reason as plain text.
 *   GET  /api/compete/challengecounts   {"count":<the user's matches that have no result yet>}
 *   GET  /api/compete/tournament        the first tournament running now: {"tournamentID","name","startDate",
 *                                       "endDate" (epoch seconds),"matches":<the user's results in it>}; {} if none.
 *   POST /api/compete/matches           tournamentID: a new match of the user in that running tournament,
 *                                       {"matchID","tournamentID"}; else UNKNOWN_TOURNAMENT.
 *   POST /api/compete/matchresults      matchID and any result fields (e.g. score): kept as the match's result,
 *                                       {"matchID"}; UNKNOWN_MATCH for a match that is not the user's or has one.
 *   GET  /api/virtualgoods              bucket (absent: ""): the user's goods in the bucket that are not
 *                                       acknowledged, as a new transaction {"transactionID","bucket",
 *                                       "virtualGoods":[<goods id>...]}.
 *   POST /api/virtualgoods/acknowledge  transactionID, virtualGoods (a JSON array of goods ids): those goods of the
 *                                       transaction are acknowledged and no longer listed; {"transactionID",
 *                                       "consumed":<every id was an unacknowledged good of the transaction>};
 *                                       UNKNOWN_TRANSACTION for another user's or an unknown transaction.
 *   GET  <path>/socket.io/1/            the transaction socket's handshake (framing: io.socket.SocketIO's header):
 *                                       "<session id>:<port>" as plain text; a bad user: 401 and the reason.
 * grantVirtualGoods(user, bucket, goods) gives the user goods as a new transaction and pushes the event
 * "virtualgoods" {"transactionID","bucket","virtualGoods"} to the user's connected transaction sockets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PropellerServices {
    private final PropellerTransactionServer transactions;
    /** tournament id -> {tournamentID, name, startDate, endDate} */
    private final Map<String, JSONObject> tournaments = new LinkedHashMap<>();
    /** match id -> {matchID, tournamentID, user, result?} */
    private final Map<String, JSONObject> matches = new LinkedHashMap<>();
    /** goods not acknowledged: {id, user, bucket, transactionID} (the last transaction that listed it) */
    private final List<JSONObject> goods = new ArrayList<>();
    /** transaction id -> user */
    private final Map<String, String> transactionUsers = new LinkedHashMap<>();

    PropellerServices() throws IOException {
        transactions = PropellerTransactionServer.start();
        long now = System.currentTimeMillis() / 1000;
        startTournament("Tournament 1", now, now + 7 * 24 * 3600);
    }

    void stop() {
        transactions.stop();
    }

    /** A tournament running from start to end (epoch seconds); returns its id. */
    public synchronized String startTournament(String name, long start, long end) {
        String id = "t" + (tournaments.size() + 1);
        try {
            tournaments.put(id, new JSONObject().put("tournamentID", id).put("name", name).put("startDate", start).put("endDate", end));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return id;
    }

    /** A new match of the user in the running tournament; returns its id, or null when no such tournament runs. */
    public synchronized String startMatch(String user, String tournamentID) throws Exception {
        if (tournamentID == null || running(tournamentID) == null) {
            return null;
        }
        String id = "m" + (matches.size() + 1);
        matches.put(id, new JSONObject().put("matchID", id).put("tournamentID", tournamentID).put("user", user));
        return id;
    }

    /** Every match kept, with its result once submitted. */
    public synchronized List<JSONObject> matches() {
        return new ArrayList<>(matches.values());
    }

    /** Gives the user the goods as a new transaction, pushed to the user's transaction sockets; returns its id. */
    public synchronized String grantVirtualGoods(String user, String bucket, List<String> ids) throws Exception {
        String transaction = newTransaction(user);
        for (String id : ids) {
            goods.add(new JSONObject().put("id", id).put("user", user).put("bucket", bucket).put("transactionID", transaction));
        }
        transactions.push(user, "virtualgoods", new JSONObject().put("transactionID", transaction).put("bucket", bucket)
                .put("virtualGoods", new JSONArray(ids)));
        return transaction;
    }

    boolean serves(String path) {
        return path.startsWith("/api/compete") || path.startsWith("/api/virtualgoods") || path.endsWith("/socket.io/1/");
    }

    /** Answers a request of serves(path); users are PropellerServer's user records by id. */
    synchronized void handle(HttpExchange exchange, String path, Map<String, String> params, Map<String, JSONObject> users)
            throws IOException {
        int status = 200;
        String type = "application/json";
        String body;
        try {
            JSONObject record = users.get(params.get("authuser"));
            String user = record != null && record.getString("token").equals(params.get("authtoken")) ? record.getString("id") : null;
            if (path.endsWith("/socket.io/1/") || path.equals("/api/compete")) {
                type = "text/plain; charset=utf-8";
                if (user == null) {
                    status = 401;
                    body = "INVALID_TOKEN";
                } else if (path.equals("/api/compete")) {
                    type = "text/html; charset=utf-8";
                    body = page(record);
                } else {
                    body = transactions.handshake(user);
                }
            } else {
                body = (user == null ? PropellerServer.failure("INVALID_TOKEN") : answer(path, params, user)).toString();
            }
        } catch (Exception e) {
            status = 400;
            body = PropellerServer.failure("BAD_REQUEST").toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> params, String user) throws Exception {
        switch (path) {
            case "/api/compete/challengecounts": {
                int count = 0;
                for (JSONObject match : matches.values()) {
                    if (user.equals(match.getString("user")) && !match.has("result")) {
                        count++;
                    }
                }
                return PropellerServer.success(new JSONObject().put("count", count));
            }
            case "/api/compete/tournament": {
                JSONObject tournament = running(null);
                if (tournament == null) {
                    return PropellerServer.success(new JSONObject());
                }
                int played = 0;
                for (JSONObject match : matches.values()) {
                    if (user.equals(match.getString("user")) && match.has("result")
                            && tournament.getString("tournamentID").equals(match.getString("tournamentID"))) {
                        played++;
                    }
                }
                return PropellerServer.success(new JSONObject(tournament.toString()).put("matches", played));
            }
            case "/api/compete/matches": {
                String id = startMatch(user, params.get("tournamentID"));
                return id == null ? PropellerServer.failure("UNKNOWN_TOURNAMENT")
                        : PropellerServer.success(new JSONObject().put("matchID", id).put("tournamentID", params.get("tournamentID")));
            }
            case "/api/compete/matchresults": {
                JSONObject match = matches.get(params.get("matchID"));
                if (match == null || !user.equals(match.getString("user")) || match.has("result")) {
                    return PropellerServer.failure("UNKNOWN_MATCH");
                }
                JSONObject result = new JSONObject();
                for (Map.Entry<String, String> field : params.entrySet()) {
                    if (!field.getKey().startsWith("auth")) {
                        result.put(field.getKey(), field.getValue());
                    }
                }
                match.put("result", result);
                return PropellerServer.success(new JSONObject().put("matchID", match.getString("matchID")));
            }
            case "/api/virtualgoods": {
                String bucket = params.containsKey("bucket") ? params.get("bucket") : "";
                String transaction = newTransaction(user);
                JSONArray ids = new JSONArray();
                for (JSONObject good : goods) {
                    if (user.equals(good.getString("user")) && bucket.equals(good.getString("bucket"))) {
                        good.put("transactionID", transaction);
                        ids.put(good.getString("id"));
                    }
                }
                return PropellerServer.success(new JSONObject().put("transactionID", transaction).put("bucket", bucket).put("virtualGoods", ids));
            }
            case "/api/virtualgoods/acknowledge": {
                String transaction = params.get("transactionID");
                if (!user.equals(transactionUsers.get(transaction))) {
                    return PropellerServer.failure("UNKNOWN_TRANSACTION");
                }
                JSONArray ids = new JSONArray(params.containsKey("virtualGoods") ? params.get("virtualGoods") : "[]");
                boolean consumed = true;
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject found = null;
                    for (JSONObject good : goods) {
                        if (transaction.equals(good.getString("transactionID")) && ids.getString(i).equals(good.getString("id"))) {
                            found = good;
                            break;
                        }
                    }
                    consumed &= found != null;
                    goods.remove(found);
                }
                return PropellerServer.success(new JSONObject().put("transactionID", transaction).put("consumed", consumed));
            }
            default:
                return PropellerServer.failure("NOT_FOUND");
        }
    }

    /** The running tournament with the id, or the first running one for a null id. */
    private JSONObject running(String id) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject tournament : tournaments.values()) {
            if ((id == null || id.equals(tournament.getString("tournamentID")))
                    && tournament.getLong("startDate") <= now && now < tournament.getLong("endDate")) {
                return tournament;
            }
        }
        return null;
    }

    private String newTransaction(String user) {
        String transaction = UUID.randomUUID().toString().replace("-", "");
        transactionUsers.put(transaction, user);
        return transaction;
    }

    private String page(JSONObject user) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><script>"
                + "function show(t){var p=document.createElement('p');p.textContent=t;document.getElementById('answers').appendChild(p);}"
                + "function socialLoginCompleted(info){show('Logged in: '+JSON.stringify(info||{}));}"
                + "function socialInviteCompleted(){show('Invitation sent');}"
                + "function socialShareCompleted(){show('Shared');}"
                + "</script></head><body><h1>Compete</h1><p>" + escape(user.optString("nickname")) + "</p><h2>Tournaments</h2><ul>");
        long now = System.currentTimeMillis() / 1000;
        String name = null;
        for (JSONObject tournament : tournaments.values()) {
            if (tournament.getLong("startDate") <= now && now < tournament.getLong("endDate")) {
                name = name == null ? tournament.getString("name") : name;
                html.append("<li>").append(escape(tournament.getString("name"))).append(" <a href=\"propeller://match?tournamentID=")
                        .append(encode(tournament.getString("tournamentID"))).append("\">Play</a></li>");
            }
        }
        html.append("</ul><h2>Your matches</h2><ul>");
        int played = 0;
        for (JSONObject match : matches.values()) {
            if (user.getString("id").equals(match.getString("user"))) {
                played += match.has("result") ? 1 : 0;
                html.append("<li>").append(escape(match.getString("matchID"))).append(": ")
                        .append(match.has("result") ? escape(match.getJSONObject("result").toString()) : "waiting for the result").append("</li>");
            }
        }
        html.append("</ul><p><a href=\"propeller://sociallogin?allowCache=true\">Log in</a> <a href=\"propeller://socialinvite?message=")
                .append(encode("Play " + (name == null ? "with me" : name) + "!")).append("\">Invite</a> <a href=\"propeller://socialshare?message=")
                .append(encode("I have played " + played + " matches")).append("\">Share</a></p><div id=\"answers\"></div></body></html>");
        return html.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
