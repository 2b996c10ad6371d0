/*
 * Stand-in for the Galnofen API server (the "Hades" API the membership SDK calls; the real one cannot be had).
 * Plain com.sun.net.httpserver on 127.0.0.1, in memory; it answers from the request and its own state.
 * The caller sets the system property galnofen.api.url to url().
 *
 * Wire format (the one galnofen.android.impl.api.ApiManager speaks):
 *   request:  POST <url>/api/<apiMethod>, body a JSON object of the method's params (the client's "cargo" rides
 *             along and is ignored here).
 *   success:  200 {"result": {...}}
 *   error:    4xx {"error": {"type": "HADES_ERROR", "subtype": "<SUBTYPE>", "message": "..."}}
 *   lists:    a list longer than one page (pageSize, 20 unless set) is answered a page at a time, ordered by id, with
 *             "pagination": {"after": "<last id of the page>"}; the client sends that object back as "pagination"
 *             to get the next page. The last page has no "pagination".
 * Shapes:  member {"id", "profile": {"name", "status"?, "gender"?, "pictUrl"?, "age"?}, "identities": [{"provider", "id"}]}
 *          community {"id", "managerId", "profile": {"name", "description"?, "pictUrl"?}, "createDate": ms}
 *          app {"id", "name"}
 * Methods (params -> result): see the handlers below, one per hades* method; memberId in a community request is
 * the member acting. The member announced by hadesChangeCurrentMember is the only one whose profile may be set.
 * To add a method: put a handler in the constructor's table.
 *
 * Messaging (galnofen.android.messaging): messages and acknowledgments wait per member until that member fetches them.
 *   address  {"type": "m", "memberId"} (a member) or {"type": "k", "communityId"} (a community, only as a target)
 *   message  {"id", "type", "source", "target", "texts": {key: text}, "expiry"?, "createDate": ms}; types "rqf" (friend
 *            request) and "k" (community activity)
 *   acknowledgment {"id", "type": "a:" + the message's type, "messageId", "status", "source", "target" (the message's
 *            source), "createDate": ms}
 *   messagingSendMessage {"message"} -> {"message"}: kept for the target member.
 *   messagingSendAcknowledgment {"acknowledgment"} -> {"acknowledgment"}: kept for its target member; an "a:rqf" with
 *            status "accepted" makes its source and target friends.
 *   messagingFetchMessages {"source": the member's address} -> {"messages": [...], "acknowledgments": [...]}: all
 *            that waits for that member, which then no longer waits.
 *   A change of a community's members (hadesCreateCommunity, hadesAddCommunityMembers, hadesRemoveCommunityMembers,
 *   hadesLeaveCommunity) keeps a community activity message for each member of the community but the one acting:
 *   source the member acting (the manager when the request names none), target the community, texts {"activity":
 *   "created" | "membersAdded" | "membersRemoved" | "memberLeft", "memberIds": the ids joined with ","}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenApiServer {

    /** One API method: its params in, its result out (or an ApiError thrown). */
    public interface Method {
        JSONObject answer(JSONObject params) throws JSONException, ApiError;
    }

    /** An error the API answers: HADES_ERROR.<subtype>. */
    public static class ApiError extends Exception {
        final String subtype;

        public ApiError(String subtype, String message) {
            super(message);
            this.subtype = subtype;
        }
    }

    private static final Set<String> PROVIDERS = new LinkedHashSet<String>(java.util.Arrays.asList("googleplus", "facebook", "tinyid", "sinaweibo"));

    private final HttpServer server;
    protected final Map<String, Method> methods = new HashMap<String, Method>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    // state; every access holds the server's lock
    private final TreeMap<String, JSONObject> members = new TreeMap<String, JSONObject>();
    private final Map<String, String> identities = new HashMap<String, String>(); // provider:id -> memberId
    private final TreeMap<String, JSONObject> communities = new TreeMap<String, JSONObject>();
    private final Map<String, Set<String>> communityMembers = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private final Map<String, TreeMap<String, JSONObject>> apps = new HashMap<String, TreeMap<String, JSONObject>>();
    private final Map<String, JSONArray> messages = new HashMap<String, JSONArray>(); // memberId -> waiting messages
    private final Map<String, JSONArray> acknowledgments = new HashMap<String, JSONArray>(); // memberId -> waiting acks
    private String currentMemberId;
    private int nextId = 1;
    private int pageSize = 20;

    private GalnofenApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::serve);
        methods.put("hadesCreateMember", this::createMember);
        methods.put("hadesFindOrCreateMember", this::findOrCreateMember);
        methods.put("hadesFindMember", p -> result("member", member(p.optString("memberId"))));
        methods.put("hadesFindMembers", this::findMembers);
        methods.put("hadesFindMembersByCommunityId", p -> page(p, "members", memberList(members(community(p.optString("communityId"))))));
        methods.put("hadesLinkIdentity", this::linkIdentity);
        methods.put("hadesUnlinkIdentity", this::unlinkIdentity);
        methods.put("hadesSetProfile", this::setProfile);
        methods.put("hadesChangeCurrentMember", this::changeCurrentMember);
        methods.put("hadesCreateCommunity", this::createCommunity);
        methods.put("hadesFindCommunity", p -> result("community", community(p.optString("communityId"))));
        methods.put("hadesFindCommunitiesByCommunityIds", this::findCommunities);
        methods.put("hadesFindCommunitiesByMemberId", this::findCommunitiesByMemberId);
        methods.put("hadesAddCommunityMembers", this::addCommunityMembers);
        methods.put("hadesRemoveCommunityMembers", this::removeCommunityMembers);
        methods.put("hadesRemoveCommunity", this::removeCommunity);
        methods.put("hadesLeaveCommunity", this::leaveCommunity);
        methods.put("hadesChangeCommunityManager", this::changeCommunityManager);
        methods.put("hadesSetCommunityProfile", this::setCommunityProfile);
        methods.put("hadesFindFriends", this::findFriends);
        methods.put("hadesRemoveFriends", this::removeFriends);
        methods.put("messagingSendMessage", this::sendMessage);
        methods.put("messagingSendAcknowledgment", this::sendAcknowledgment);
        methods.put("messagingFetchMessages", this::fetchMessages);
        methods.put("hadesFindInstalledApps", p -> page(p, "apps", new ArrayList<JSONObject>(appsOf(member(p.optString("memberId")).getString("id")).values())));
    }

    public static GalnofenApiServer start() throws IOException {
        GalnofenApiServer s = new GalnofenApiServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- seeding and reading, for tests and the console

    /** Adds a member with this name and identity; its id. */
    public synchronized String addMember(String name, String provider, String identityId) throws JSONException {
        JSONObject identity = new JSONObject().put("provider", provider).put("id", identityId);
        return newMember(new JSONObject().put("name", name), identity).getString("id");
    }

    /** Adds a community managed by managerId (its first member); its id. */
    public synchronized String addCommunity(String name, String managerId) throws JSONException {
        return newCommunity(new JSONObject().put("name", name), managerId).getString("id");
    }

    public synchronized void addCommunityMember(String communityId, String memberId) throws JSONException, ApiError {
        members(community(communityId)).add(memberId);
    }

    /** Makes the two members friends (both ways). */
    public synchronized void addFriend(String memberId, String friendId) {
        friendsOf(memberId).add(friendId);
        friendsOf(friendId).add(memberId);
    }

    public synchronized void addInstalledApp(String memberId, String appId, String name) throws JSONException {
        appsOf(memberId).put(appId, new JSONObject().put("id", appId).put("name", name));
    }

    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The member last announced by hadesChangeCurrentMember (null when unset). */
    public synchronized String currentMemberId() {
        return currentMemberId;
    }

    /** The API methods asked for, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public synchronized JSONObject getMember(String id) throws JSONException {
        return members.containsKey(id) ? new JSONObject(members.get(id).toString()) : null;
    }

    public synchronized JSONObject getCommunity(String id) throws JSONException {
        return communities.containsKey(id) ? new JSONObject(communities.get(id).toString()) : null;
    }

    public synchronized Set<String> communityMembers(String communityId) {
        return communityMembers.containsKey(communityId) ? new LinkedHashSet<String>(communityMembers.get(communityId)) : null;
    }

    public synchronized Set<String> friends(String memberId) {
        return new LinkedHashSet<String>(friendsOf(memberId));
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        requests.add(name);
        int status = 200;
        JSONObject reply;
        try {
            Method method = methods.get(name);
            if (method == null) {
                throw new ApiError("UNKNOWN_METHOD", "Unknown method " + name);
            }
            JSONObject params = new JSONObject(read(ex.getRequestBody()));
            synchronized (this) {
                reply = new JSONObject().put("result", method.answer(params));
            }
        } catch (ApiError e) {
            status = "UNKNOWN_METHOD".equals(e.subtype) ? 404 : 400;
            reply = error(e.subtype, e.getMessage());
        } catch (JSONException e) {
            status = 400;
            reply = error("INVALID_REQUEST", e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject error(String subtype, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("type", "HADES_ERROR").put("subtype", subtype).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    // ---- methods

    private JSONObject createMember(JSONObject p) throws JSONException, ApiError {
        JSONObject identity = identity(p);
        if (identities.containsKey(key(identity))) {
            throw new ApiError("IDENTITY_ALREADY_TAKEN", "Identity already taken");
        }
        return result("member", newMember(profile(p, "profile"), identity));
    }

    private JSONObject findOrCreateMember(JSONObject p) throws JSONException, ApiError {
        JSONObject identity = identity(p);
        String id = identities.get(key(identity));
        if (id != null) {
            return result("member", members.get(id)).put("isNew", false);
        }
        return result("member", newMember(profile(p, "profile"), identity)).put("isNew", true);
    }

    private JSONObject findMembers(JSONObject p) throws JSONException, ApiError {
        Set<String> ids = new LinkedHashSet<String>();
        JSONArray memberIds = p.optJSONArray("memberIds");
        for (int i = 0; memberIds != null && i < memberIds.length(); i++) {
            if (members.containsKey(memberIds.getString(i))) {
                ids.add(memberIds.getString(i));
            }
        }
        JSONObject byProvider = p.optJSONObject("identities");
        for (Iterator<String> it = byProvider == null ? Collections.<String>emptyIterator() : byProvider.keys(); it.hasNext(); ) {
            String provider = it.next();
            JSONArray list = byProvider.getJSONArray(provider);
            for (int i = 0; i < list.length(); i++) {
                String id = identities.get(provider + ":" + list.getString(i));
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return page(p, "members", memberList(ids));
    }

    private JSONObject linkIdentity(JSONObject p) throws JSONException, ApiError {
        JSONObject member = member(p.optString("id"));
        JSONObject identity = identity(p);
        String owner = identities.get(key(identity));
        if (owner != null && !owner.equals(member.getString("id"))) {
            throw new ApiError("IDENTITY_ALREADY_TAKEN", "Identity already taken");
        }
        if (owner == null) {
            identities.put(key(identity), member.getString("id"));
            member.getJSONArray("identities").put(identity);
        }
        return new JSONObject();
    }

    private JSONObject unlinkIdentity(JSONObject p) throws JSONException, ApiError {
        JSONObject member = member(p.optString("id"));
        JSONObject identity = identity(p);
        if (!member.getString("id").equals(identities.get(key(identity)))) {
            throw new ApiError("UNKNOWN_IDENTITY", "Identity not linked to this member");
        }
        identities.remove(key(identity));
        JSONArray list = member.getJSONArray("identities");
        for (int i = list.length() - 1; i >= 0; i--) {
            if (key(list.getJSONObject(i)).equals(key(identity))) {
                list.remove(i);
            }
        }
        return new JSONObject();
    }

    private JSONObject setProfile(JSONObject p) throws JSONException, ApiError {
        JSONObject member = member(p.optString("memberId"));
        if (!member.getString("id").equals(currentMemberId)) {
            throw new ApiError("NOT_CURRENT_MEMBER", "Member is not the current member");
        }
        JSONObject profile = profile(p, "profile");
        member.put("profile", profile);
        return new JSONObject().put("memberId", member.getString("id")).put("profile", profile);
    }

    private JSONObject changeCurrentMember(JSONObject p) throws JSONException, ApiError {
        String next = p.has("newMemberId") ? member(p.getString("newMemberId")).getString("id") : null;
        currentMemberId = next;
        return new JSONObject();
    }

    private JSONObject createCommunity(JSONObject p) throws JSONException, ApiError {
        String creator = actor(p);
        JSONObject profile = profile(p, "profile");
        JSONArray ids = p.optJSONArray("memberIds");
        List<String> joining = new ArrayList<String>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            joining.add(member(ids.getString(i)).getString("id"));
        }
        JSONObject community = newCommunity(profile, creator);
        members(community).addAll(joining);
        communityActivity(community, creator, "created", new ArrayList<String>(members(community)));
        return result("community", community);
    }

    private JSONObject findCommunities(JSONObject p) throws JSONException, ApiError {
        JSONArray ids = p.optJSONArray("communityIds");
        Set<String> found = new LinkedHashSet<String>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (communities.containsKey(ids.getString(i))) {
                found.add(ids.getString(i));
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String id : found) {
            list.add(communities.get(id));
        }
        return page(p, "communities", list);
    }

    private JSONObject findCommunitiesByMemberId(JSONObject p) throws JSONException, ApiError {
        String memberId = member(p.optString("memberId")).getString("id");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject community : communities.values()) {
            if (members(community).contains(memberId)) {
                list.add(community);
            }
        }
        JSONObject page = page(p, "communities", list);
        JSONArray ids = new JSONArray();
        JSONArray onPage = (JSONArray) page.remove("communities");
        for (int i = 0; i < onPage.length(); i++) {
            ids.put(onPage.getJSONObject(i).getString("id"));
        }
        return page.put("memberId", memberId).put("communityIds", ids);
    }

    private JSONObject addCommunityMembers(JSONObject p) throws JSONException, ApiError {
        JSONObject community = community(p.optString("communityId"));
        for (String id : memberIds(p, "memberIds")) {
            members(community).add(id);
        }
        communityActivity(community, p.optString("memberId", community.optString("managerId")), "membersAdded", memberIds(p, "memberIds"));
        return new JSONObject();
    }

    private JSONObject removeCommunityMembers(JSONObject p) throws JSONException, ApiError {
        JSONObject community = managedCommunity(p);
        for (String id : memberIds(p, "memberIds")) {
            members(community).remove(id);
        }
        communityActivity(community, actor(p), "membersRemoved", memberIds(p, "memberIds"));
        return new JSONObject();
    }

    private JSONObject removeCommunity(JSONObject p) throws JSONException, ApiError {
        JSONObject community = managedCommunity(p);
        communities.remove(community.getString("id"));
        communityMembers.remove(community.getString("id"));
        return new JSONObject();
    }

    private JSONObject leaveCommunity(JSONObject p) throws JSONException, ApiError {
        JSONObject community = community(p.optString("communityId"));
        String actor = actor(p);
        if (!members(community).contains(actor)) {
            throw new ApiError("NOT_COMMUNITY_MEMBER", "Member does not belong to the community");
        }
        if (actor.equals(community.optString("managerId"))) {
            throw new ApiError("COMMUNITY_MANAGER_CANNOT_LEAVE_COMMUNITY", "The manager cannot leave the community");
        }
        members(community).remove(actor);
        communityActivity(community, actor, "memberLeft", Collections.singletonList(actor));
        return new JSONObject();
    }

    private JSONObject changeCommunityManager(JSONObject p) throws JSONException, ApiError {
        JSONObject community = managedCommunity(p);
        String manager = member(p.optString("managerId")).getString("id");
        if (!members(community).contains(manager)) {
            throw new ApiError("NOT_COMMUNITY_MEMBER", "The new manager does not belong to the community");
        }
        community.put("managerId", manager);
        return new JSONObject().put("managerId", manager);
    }

    private JSONObject setCommunityProfile(JSONObject p) throws JSONException, ApiError {
        JSONObject community = managedCommunity(p);
        JSONObject profile = profile(p, "profile");
        community.put("profile", profile);
        return new JSONObject().put("profile", profile);
    }

    private JSONObject findFriends(JSONObject p) throws JSONException, ApiError {
        String memberId = member(p.optString("memberId")).getString("id");
        JSONObject page = page(p, "friends", memberList(friendsOf(memberId)));
        JSONArray ids = new JSONArray();
        JSONArray onPage = (JSONArray) page.remove("friends");
        for (int i = 0; i < onPage.length(); i++) {
            ids.put(onPage.getJSONObject(i).getString("id"));
        }
        return page.put("friendMemberIds", ids);
    }

    private JSONObject removeFriends(JSONObject p) throws JSONException, ApiError {
        String memberId = actor(p);
        for (String friend : memberIds(p, "friendMemberIds")) {
            friendsOf(memberId).remove(friend);
            friendsOf(friend).remove(memberId);
        }
        return new JSONObject();
    }

    private JSONObject sendMessage(JSONObject p) throws JSONException, ApiError {
        JSONObject message = p.getJSONObject("message");
        member(message.getJSONObject("source").optString("memberId"));
        waiting(messages, member(message.getJSONObject("target").optString("memberId")).getString("id")).put(message);
        return result("message", message);
    }

    private JSONObject sendAcknowledgment(JSONObject p) throws JSONException, ApiError {
        JSONObject ack = p.getJSONObject("acknowledgment");
        String source = member(ack.getJSONObject("source").optString("memberId")).getString("id");
        String target = member(ack.getJSONObject("target").optString("memberId")).getString("id");
        waiting(acknowledgments, target).put(ack);
        if ("a:rqf".equals(ack.optString("type")) && "accepted".equals(ack.optString("status"))) {
            addFriend(source, target);
        }
        return result("acknowledgment", ack);
    }

    private JSONObject fetchMessages(JSONObject p) throws JSONException, ApiError {
        String memberId = member(p.getJSONObject("source").optString("memberId")).getString("id");
        JSONObject result = result("messages", waiting(messages, memberId)).put("acknowledgments", waiting(acknowledgments, memberId));
        messages.remove(memberId);
        acknowledgments.remove(memberId);
        return result;
    }

    /** Keeps a community activity message for each member of the community but the one acting. */
    private void communityActivity(JSONObject community, String actorId, String activity, List<String> memberIds) throws JSONException {
        JSONObject message = new JSONObject().put("id", "a" + nextId++).put("type", "k")
                .put("source", new JSONObject().put("type", "m").put("memberId", actorId))
                .put("target", new JSONObject().put("type", "k").put("communityId", community.getString("id")))
                .put("texts", new JSONObject().put("activity", activity).put("memberIds", String.join(",", memberIds)))
                .put("createDate", System.currentTimeMillis());
        for (String id : members(community)) {
            if (!id.equals(actorId)) {
                waiting(messages, id).put(message);
            }
        }
    }

    // ---- helpers

    private static JSONArray waiting(Map<String, JSONArray> kept, String memberId) {
        JSONArray list = kept.get(memberId);
        if (list == null) {
            list = new JSONArray();
            kept.put(memberId, list);
        }
        return list;
    }

    private static JSONObject result(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    /** One page of the list (ordered by id) after the request's pagination cursor. */
    private JSONObject page(JSONObject p, String key, Collection<JSONObject> all) throws JSONException {
        JSONObject pagination = p.optJSONObject("pagination");
        String after = pagination == null ? null : pagination.optString("after", null);
        TreeMap<String, JSONObject> sorted = new TreeMap<String, JSONObject>();
        for (JSONObject item : all) {
            sorted.put(item.getString("id"), item);
        }
        Map<String, JSONObject> rest = after == null ? sorted : sorted.tailMap(after, false);
        JSONArray page = new JSONArray();
        String last = null;
        for (Map.Entry<String, JSONObject> e : rest.entrySet()) {
            if (page.length() == pageSize) {
                break;
            }
            page.put(e.getValue());
            last = e.getKey();
        }
        JSONObject result = result(key, page);
        if (rest.size() > page.length()) {
            result.put("pagination", new JSONObject().put("after", last));
        }
        return result;
    }

    private JSONObject member(String id) throws ApiError {
        JSONObject member = members.get(id);
        if (member == null) {
            throw new ApiError("UNKNOWN_MEMBER", "Unknown member " + id);
        }
        return member;
    }

    /** The member acting (params' memberId). */
    private String actor(JSONObject p) throws ApiError {
        if (!members.containsKey(p.optString("memberId"))) {
            throw new ApiError("UNKNOWN_CURRENT_MEMBER", "Unknown current member " + p.optString("memberId"));
        }
        return p.optString("memberId");
    }

    private JSONObject community(String id) throws ApiError {
        JSONObject community = communities.get(id);
        if (community == null) {
            throw new ApiError("UNKNOWN_COMMUNITY", "Unknown community " + id);
        }
        return community;
    }

    /** The community of the request, which the member acting must manage. */
    private JSONObject managedCommunity(JSONObject p) throws JSONException, ApiError {
        JSONObject community = community(p.optString("communityId"));
        if (!actor(p).equals(community.optString("managerId"))) {
            throw new ApiError("NOT_COMMUNITY_MANAGER", "Member is not manager of the community");
        }
        return community;
    }

    private Set<String> members(JSONObject community) throws JSONException {
        Set<String> set = communityMembers.get(community.getString("id"));
        if (set == null) {
            set = new LinkedHashSet<String>();
            communityMembers.put(community.getString("id"), set);
        }
        return set;
    }

    private List<String> memberIds(JSONObject p, String key) throws JSONException, ApiError {
        JSONArray ids = p.optJSONArray(key);
        List<String> list = new ArrayList<String>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.add(member(ids.getString(i)).getString("id"));
        }
        return list;
    }

    private List<JSONObject> memberList(Collection<String> ids) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String id : ids) {
            if (members.containsKey(id)) {
                list.add(members.get(id));
            }
        }
        return list;
    }

    private Set<String> friendsOf(String memberId) {
        Set<String> set = friends.get(memberId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            friends.put(memberId, set);
        }
        return set;
    }

    private TreeMap<String, JSONObject> appsOf(String memberId) {
        TreeMap<String, JSONObject> map = apps.get(memberId);
        if (map == null) {
            map = new TreeMap<String, JSONObject>();
            apps.put(memberId, map);
        }
        return map;
    }

    private static JSONObject identity(JSONObject p) throws ApiError {
        JSONObject identity = p.optJSONObject("identity");
        if (identity == null || identity.optString("id").isEmpty()) {
            throw new ApiError("UNKNOWN_IDENTITY", "Identity missing");
        }
        if (!PROVIDERS.contains(identity.optString("provider"))) {
            throw new ApiError("UNKNOWN_PROVIDER", "Unknown provider " + identity.optString("provider"));
        }
        return identity;
    }

    private static String key(JSONObject identity) {
        return identity.optString("provider") + ":" + identity.optString("id");
    }

    /** The profile under key, without its null values; it must have a name. */
    private static JSONObject profile(JSONObject p, String key) throws JSONException, ApiError {
        JSONObject given = p.optJSONObject(key);
        if (given == null) {
            throw new ApiError("EMPTY_PROFILE", "Profile is missing");
        }
        JSONObject profile = new JSONObject();
        for (Iterator<String> it = given.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!given.isNull(k)) {
                profile.put(k, given.get(k));
            }
        }
        if (profile.optString("name").trim().isEmpty()) {
            throw new ApiError("INVALID_PROFILE", "Profile has no name");
        }
        return profile;
    }

    private JSONObject newMember(JSONObject profile, JSONObject identity) throws JSONException {
        String id = "m" + nextId++;
        JSONObject member = new JSONObject().put("id", id).put("profile", profile)
                .put("identities", new JSONArray().put(identity));
        members.put(id, member);
        identities.put(key(identity), id);
        return member;
    }

    private JSONObject newCommunity(JSONObject profile, String managerId) throws JSONException {
        String id = "c" + nextId++;
        JSONObject community = new JSONObject().put("id", id).put("managerId", managerId).put("profile", profile)
                .put("createDate", System.currentTimeMillis());
        communities.put(id, community);
        members(community).add(managerId);
        return community;
    }
}
